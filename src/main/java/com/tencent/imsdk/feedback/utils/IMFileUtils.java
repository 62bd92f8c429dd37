/*
 * Stores a whole ArrayList in one file by Java serialization: objectRead deserializes it, and
 * objectWrite rewrites the file from the given items, optionally followed by the list already
 * stored. Read and write failures are logged through IMLogger and never thrown. IMFileStatusUtils
 * reads one status file per user, changes it in memory and writes it back. That file's path joins
 * Constants with the static IMFeedbackHttp.openId, so it follows whatever those statics hold at
 * the call.
 */
package com.tencent.imsdk.feedback.utils;

import com.tencent.imsdk.feedback.IMFeedbackHttp;
import com.tencent.imsdk.feedback.beans.ConversationStatusBean;
import com.tencent.imsdk.tool.etc.IMLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Keeps a list of beans in a file. Appended items go in front, so a list stays newest first.
 */
public class IMFileUtils<T> {

    /** The stored list; empty when the file is missing or unreadable. */
    @SuppressWarnings("unchecked")
    public ArrayList<T> objectRead(String path) {
        File file = new File(path);
        // A missing file has length 0, so it goes straight to the empty list without raising an
        // exception.
        if (file.length() > 0) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                return (ArrayList<T>) in.readObject();
            } catch (Exception e) {
                IMLogger.e("objectRead " + path + " : " + e);
            }
        }
        return new ArrayList<T>();
    }

    public void objectWrite(T item, String path, boolean append) {
        ArrayList<T> items = new ArrayList<T>();
        items.add(item);
        objectWrite(items, path, append);
    }

    public void objectWrite(ArrayList<T> items, String path, boolean append) {
        // New items come first and the stored list follows, so with append the item written last
        // sits at index 0.
        ArrayList<T> all = new ArrayList<T>(items);
        if (append) {
            all.addAll(objectRead(path));
        }
        try {
            // Creates the parent folders and the file before the stream opens.
            Helper.createNewFile(path);
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
                out.writeObject(all);
            }
        } catch (Exception e) {
            IMLogger.e("objectWrite " + path + " : " + e);
        }
    }

    /** Changes the current user's conversation status file. */
    public static class IMFileStatusUtils {
        private static String statusPath() {
            return Constants.FILES_STORE_ROOT_PATH + Constants.CURRENT_PACKAGE_NAME + Constants.USERS_DIRECTORY
                    + IMFeedbackHttp.openId + File.separator + Constants.CONVERSATION_STATUS_FILE;
        }

        public static void updateStatusAndUnreadByConversationID(int conversationId, int status, int unreadCount) {
            IMFileUtils<ConversationStatusBean> fileUtils = new IMFileUtils<ConversationStatusBean>();
            ArrayList<ConversationStatusBean> list = fileUtils.objectRead(statusPath());
            // Every bean with the id is changed, duplicates included. An id with no bean leaves
            // the list as it was, and no bean is added.
            for (ConversationStatusBean bean : list) {
                if (bean.getConversiontId() == conversationId) {
                    bean.setStatus(status);
                    bean.setUnreadMessageCount(unreadCount);
                }
            }
            // The whole list is rewritten without append, so its order is kept.
            fileUtils.objectWrite(list, statusPath(), false);
        }

        public static void updateLastDateByConversationID(int conversationId, String lastDate) {
            IMFileUtils<ConversationStatusBean> fileUtils = new IMFileUtils<ConversationStatusBean>();
            ArrayList<ConversationStatusBean> list = fileUtils.objectRead(statusPath());
            for (ConversationStatusBean bean : list) {
                if (bean.getConversiontId() == conversationId) {
                    bean.setLastUpdate(lastDate);
                }
            }
            fileUtils.objectWrite(list, statusPath(), false);
        }
    }
}
