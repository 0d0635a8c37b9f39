package com.android.custom.dianchang.ui.email.receive;

import com.android.custom.dianchang.MainApplication;
import com.android.custom.dianchang.email.bean.LocalFile;
import com.android.custom.dianchang.email.bean.LocalMsg;
import com.smailnet.emailkit.EmailKit;
import com.smailnet.emailkit.Message;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The local mail cache (LitePal): one LocalMsg row per message, kept per folder of the mailbox
 * that is set up now, so that each user sees only his own mailbox's mail.
 */
public final class Utils {

    private Utils() {
    }

    /** The folder as the cache keeps it: the mailbox (account, IMAP host and port), then the folder name. */
    private static String key(String folderName) {
        EmailKit.Config config = MainApplication.Companion.getConfig();
        return config == null ? folderName
                : config.getAccount() + "@" + config.getIMAPHost() + ":" + config.getIMAPPort() + "/" + folderName;
    }

    /** The cached messages of the folder, newest (highest UID) first, as the server pages them. */
    public static List<LocalMsg> getLocalMsgList(String folderName) {
        return LitePal.where("folderName = ?", key(folderName)).order("uid desc").find(LocalMsg.class);
    }

    /** Caches the headers of the given messages; ones already cached for the folder are skipped. */
    public static void saveLocalMsgList(String folderName, List<Message> msgList) {
        if (msgList == null || msgList.isEmpty()) {
            return;
        }
        Set<Long> cached = new HashSet<>();
        for (long uid : getLocalUIDArray(folderName)) {
            cached.add(uid);
        }
        String key = key(folderName);
        List<LocalMsg> localMsgList = new ArrayList<>();
        for (Message message : msgList) {
            if (cached.add(message.getUID())) {
                localMsgList.add(toLocalMsg(key, message));
            }
        }
        LitePal.saveAll(localMsgList);
    }

    /** The UIDs cached for the folder. */
    public static long[] getLocalUIDArray(String folderName) {
        List<LocalMsg> localMsgList = getLocalMsgList(folderName);
        long[] uids = new long[localMsgList.size()];
        for (int i = 0; i < uids.length; i++) {
            uids[i] = localMsgList.get(i).getUID();
        }
        return uids;
    }

    /** Applies a sync: caches the new messages and drops the deleted ones with their attachments. */
    public static void saveOrDelete(String folderName, List<Message> newMsgList, long[] deletedUID) {
        saveLocalMsgList(folderName, newMsgList);
        if (deletedUID == null) {
            return;
        }
        for (long uid : deletedUID) {
            LocalMsg localMsg = getLocalMsg(folderName, uid);
            if (localMsg != null) {
                LitePal.deleteAll(LocalFile.class, "localMsg_id = ?", String.valueOf(localMsg.getBaseObjId()));
                localMsg.delete();
            }
        }
    }

    /** The cached message with this UID in the folder, or null. */
    public static LocalMsg getLocalMsg(String folderName, long uid) {
        return LitePal.where("folderName = ? and uid = ?", key(folderName), String.valueOf(uid)).findFirst(LocalMsg.class);
    }

    private static LocalMsg toLocalMsg(String folderName, Message message) {
        return new LocalMsg()
                .setFolderName(folderName)
                .setUID(message.getUID())
                .setSubject(message.getSubject())
                .setSenderNickname(message.getSender().getNickname())
                .setSenderAddress(message.getSender().getAddress())
                .setDate(message.getSentDate().getText())
                .setRead(message.getFlags().isRead());
    }
}
