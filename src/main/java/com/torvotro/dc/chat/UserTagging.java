package com.torvotro.dc.chat;

import com.torvotro.dc.app.ApplicationClass;
import com.torvotro.dc.model.UserData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Names that can be @mentioned in the public chat, read from the session data, and whether the
 * text being typed is currently a mention.
 */
public class UserTagging {

    private static UserTagging userTagging;
    private boolean showTagging = false;
    /**
     * User id to full name, teacher first, then students in session order; the own id is left out.
     */
    private Map<String, String> chatUsersList = new LinkedHashMap<>();
    /**
     * Refilled in place so adapters holding it see the new names.
     */
    private ArrayList<String> usersListForTagging = new ArrayList<>();

    /**
     * Lazily created singleton; the check and assignment are not synchronized.
     */
    public static UserTagging getInstance() {
        if (userTagging == null)
            userTagging = new UserTagging();
        return userTagging;
    }

    /**
     * Only the start of a message can be a mention: tagging shows while the text begins with "@"
     * and the cursor has not moved past that first word. A cursor of -1 (none) does not count as
     * past it.
     */
    public void validateUserTagging(String text, int cursorPos) {
        // For "@Ann hi" the first word ends at index 4, so a cursor from 0 to 4 shows tagging and
        // 5 does not; text without a space counts as one word up to its length.
        int firstWordEnd = text.indexOf(' ');
        if (firstWordEnd == -1) {
            firstWordEnd = text.length();
        }
        showTagging = text.startsWith("@") && cursorPos <= firstWordEnd;
    }

    public boolean showTagging() {
        return showTagging;
    }

    /**
     * Rebuilds the id to name map from the current session; empty while no session data is set.
     */
    public void createChatUserArray() {
        chatUsersList.clear();
        UserData userData = ApplicationClass.getInstance().getUserDataInstance();
        // The map was cleared above, so without session data it stays empty.
        if (userData.isUnAvailable()) {
            return;
        }
        List<String> ids = new ArrayList<>();
        // The teacher is added first so the insertion order puts the teacher at the top of the
        // suggestions.
        ids.add(userData.getTeacherId());
        ids.addAll(userData.getUserList());
        for (String id : ids) {
            String name = userData.getFullName(id);
            // Skips empty ids, the own id in any letter case, and ids without a name; a repeated
            // id keeps its first position.
            if (!id.equals("") && !id.equalsIgnoreCase(userData.getUserId()) && name != null) {
                chatUsersList.put(id, name);
            }
        }
    }

    /**
     * Run after createChatUserArray; the names follow the map's order.
     */
    public void generateTheUsersListForTagging() {
        usersListForTagging.clear();
        usersListForTagging.addAll(chatUsersList.values());
    }

    /**
     * A copy, because the suggestion filter clears and refills the list it is given.
     */
    public ArrayList<String> getChatUsersListCopy() {
        return new ArrayList<>(usersListForTagging);
    }

    public Map<String, String> getChatUsersList() {
        return chatUsersList;
    }
}
