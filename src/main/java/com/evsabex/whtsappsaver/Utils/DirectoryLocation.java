/*
 * Holds two path fragments that start with a slash: one for saved media and one for the statuses
 * folder.
 */
package com.evsabex.whtsappsaver.Utils;

public class DirectoryLocation {
    public static final String DIRECTORY_TO_SAVE_MEDIA_NOW =  "/Pictures/VidStatusDownload/";
    public static final String WHATSAPP_STATUSES_LOCATION =  "/WhatsApp/Media/.Statuses";
}
