/*
 * Keeps one shared instance that decides which fragment fills the dashboard's container. The main
 * screens are audio-video, screen share and whiteboard, and the chat list, an individual chat and
 * the people view are toggled over them. Each call gets the container id, FragmentManager and
 * activity from the caller. The fragments are created lazily and reused, and the old main fragment
 * is removed before a new one replaces it. previousFragment holds the last main screen so closing
 * chat or people can return to it, while currentFragment holds what is on screen now. Most paths
 * set the requested orientation, update the activity's buttons and end with checkFragment.
 */
package com.torvotro.dc.utils;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.torvotro.dc.activity.DashboardActivity;
import com.torvotro.dc.app.ApplicationClass;
import com.torvotro.dc.chat.UserTagging;
import com.torvotro.dc.fragment.ChatFragment;
import com.torvotro.dc.fragment.ChatListFragment;
import com.torvotro.dc.fragment.ScreenShareFragment;
import com.torvotro.dc.fragment.VideoAllFragment;
import com.torvotro.dc.fragment.VideoTwoFragment;
import com.torvotro.dc.fragment.WhiteboardFragment;

/**
 * Reached through getInstance, so the flags and fragment references below are shared by every
 * caller for the life of the process.
 */
public class SwitchFragmentManager {

    /**
     * Keys for the screens. Only AV, SCREEN_SHARE and WHITEBOARD pick a fragment in changeScreen,
     * removePrevious and refresh. CHAT and PEOPLE are only put into currentFragment by the
     * toggles, and CHAT_INDIVIDUAL is not read in this class.
     */
    public static final String CHAT = "chat";
    public static final String PEOPLE = "people";
    public static final String AV = "avchat";
    public static final String WHITEBOARD = "whiteboard";
    public static final String SCREEN_SHARE = "screenshare";
    public static final String CHAT_INDIVIDUAL = "in_chat";
    /**
     * Created on the first getInstance call and kept afterwards.
     */
    private static SwitchFragmentManager switchFragmentManager;

    private ChatListFragment chatListFragment;
    private ChatFragment chatFragment;
    private VideoTwoFragment videoTwoFragment;
    private WhiteboardFragment whiteboardFragment;
    private ScreenShareFragment screenShareFragment;
    private VideoAllFragment videoAllFragment;
    private String TAG = SwitchFragmentManager.class.getSimpleName();
    /**
     * True while the people view or the chat list covers the main screen. setScreenChange and
     * withoutCondition clear both flags before they switch screens.
     */
    public boolean isPeopleClicked = false;
    public boolean isChatClicked = false;
    /**
     * Holds the last main-screen key (AV, SCREEN_SHARE or WHITEBOARD). The toggles leave it alone
     * while currentFragment becomes CHAT or PEOPLE, and that is how closing a panel finds its way
     * back.
     */
    public String previousFragment = null;
    public String currentFragment = null;
    public String pendingFragment = null;
    private boolean isFragmentAddedFirst = false;
    /**
     * In this class this flag is only ever reset, through changeFragmentCompleted.
     */
    public boolean isChangingFragment = false;
    private boolean isIndividualChat = false;
    /**
     * One-shot flag: setScreenChange reads it to decide on a refresh and then clears it in both
     * branches.
     */
    public boolean isInternetReconnected = false;
    /**
     * Mirrors the last orientation requested here: true for AV, false for screen share and
     * whiteboard.
     */
    public boolean isOrientationPortrait = false;

    private int orientation;

    /**
     * Each getter creates its fragment on first use and then returns the cached instance. The same
     * object is reused across replace and remove transactions until getNewChatFragment, refresh or
     * refreshFragment assigns a new one.
     */
    private VideoTwoFragment getVideoTwoFragment() {
        if (videoTwoFragment == null) {
            videoTwoFragment = new VideoTwoFragment();
        }
        return videoTwoFragment;
    }

    public ChatListFragment getChatListFragment() {
        if (chatListFragment == null) {
            chatListFragment = new ChatListFragment();
        }
        return chatListFragment;
    }


    public ChatFragment getChatFragment() {
        if (chatFragment == null) {
            chatFragment = new ChatFragment();
        }
        return chatFragment;
    }

    /**
     * Always discards the cached chat fragment, so a later getChatFragment returns this new
     * instance.
     */
    public ChatFragment getNewChatFragment() {
        chatFragment = new ChatFragment();
        return chatFragment;
    }

    private WhiteboardFragment getWhiteboardFragment() {
        if (whiteboardFragment == null) {
            whiteboardFragment = new WhiteboardFragment();
        }
        return whiteboardFragment;
    }

    private ScreenShareFragment getScreenShareFragment() {
        if (screenShareFragment == null) {
            screenShareFragment = new ScreenShareFragment();
        }
        return screenShareFragment;
    }


    private VideoAllFragment getVideoAllFragment() {
        if (videoAllFragment == null) {
            videoAllFragment = new VideoAllFragment();
        }
        return videoAllFragment;
    }


    public static SwitchFragmentManager getInstance() {
        if (switchFragmentManager == null) {
            switchFragmentManager = new SwitchFragmentManager();
        }
        return switchFragmentManager;
    }

    /**
     * Switches only when a previous main screen exists and the new key differs from it, ignoring
     * case. For example, with previous "avchat" and a request for "whiteboard", the video fragment
     * is removed, the whiteboard replaces it in landscape, and both previousFragment and
     * currentFragment become "whiteboard". A request for the same key only refreshes, and only if
     * the connection came back.
     */
    public void setScreenChange(int fragmentContainer, FragmentManager manager, String fragmentrName, DashboardActivity dashboardActivity) {
        ApplicationClass.fileLogger.i("changeScreen", "setScreenChange " + fragmentrName);
        // With previousFragment still null this falls to the else branch and nothing is shown. The
        // first screen must therefore come from withoutCondition, or previousFragment must be
        // seeded with setPreviousFragment.
        if (previousFragment != null && !fragmentrName.equalsIgnoreCase(previousFragment)) {
            Log.d(TAG, "Fragment Replaced");
            if (isPeopleClicked)
                getVideoAllFragment().remove();
            isPeopleClicked = false;
            isChatClicked = false;
            // removePrevious looks at the old previousFragment, so it must run before the
            // assignment below overwrites it.
            removePrevious(manager);
            changeScreen(fragmentContainer, manager, fragmentrName, dashboardActivity);
            previousFragment = fragmentrName;
            currentFragment = fragmentrName;
        } else {
            Log.d(TAG, "Same Fragment");
            if (isInternetReconnected) {
                refresh(fragmentContainer, manager, dashboardActivity);
            }
        }
        isInternetReconnected = false;
    }

    /**
     * Forces the switch even when the key matches the current screen.
     */
    public void setScreenChangeInternet(int fragmentContainer, FragmentManager manager, String fragmentrName, DashboardActivity dashboardActivity) {
        Log.d(TAG, "setScreenChangeInternet ");
        withoutCondition(fragmentContainer, manager, fragmentrName, dashboardActivity);
    }

    /**
     * Only records the key that setScreenChange compares against. The screen itself does not
     * change.
     */
    public void setPreviousFragment(String previousFragment) {
        this.previousFragment = previousFragment;
    }

    /**
     * Runs the same steps as the switching branch of setScreenChange, but with no check on the key
     * or on a null previousFragment. It then syncs both toolbar icons to their now-cleared state.
     * Example: with previous null and "avchat", removePrevious does nothing, and changeScreen
     * shows the video fragment in portrait with people enabled.
     */
    public void withoutCondition(int fragmentContainer, FragmentManager manager, String fragmentrName, DashboardActivity dashboardActivity) {
        Log.d(TAG, "withoutCondition ");
        ApplicationClass.fileLogger.i("changeScreen", "withoutCondition " + fragmentrName);
        if (isPeopleClicked)
            getVideoAllFragment().remove();
        isPeopleClicked = false;
        isChatClicked = false;
        removePrevious(manager);
        changeScreen(fragmentContainer, manager, fragmentrName, dashboardActivity);
        previousFragment = fragmentrName;
        currentFragment = fragmentrName;
        isFragmentAddedFirst = true;
        dashboardActivity.updateChatIcon(isChatClicked);
        dashboardActivity.updatePeopleIcon(isPeopleClicked);
        dashboardActivity.checkFragment();
    }

    /**
     * Detaching and then attaching the same fragment in one transaction rebuilds its view but
     * keeps the instance. commitAllowingStateLoss lets this run even after the activity has saved
     * its state. The two methods below do the same for the whiteboard and screen-share fragments.
     */
    public void ReloadAVScreen(int fragmentContainer, FragmentManager manager, String fragmentrName, DashboardActivity dashboardActivity) {
        manager.beginTransaction().detach(getVideoTwoFragment()).attach(getVideoTwoFragment()).commitAllowingStateLoss();
        dashboardActivity.checkFragment();
    }

    public void ReloadWhiteBoardScreen(int fragmentContainer, FragmentManager manager, String fragmentrName, DashboardActivity dashboardActivity) {
        manager.beginTransaction().detach(getWhiteboardFragment()).attach(getWhiteboardFragment()).commitAllowingStateLoss();
        dashboardActivity.checkFragment();
    }

    public void ReloadScreenShareScreen(int fragmentContainer, FragmentManager manager, String fragmentrName, DashboardActivity dashboardActivity) {
        manager.beginTransaction().detach(getScreenShareFragment()).attach(getScreenShareFragment()).commitAllowingStateLoss();
        dashboardActivity.checkFragment();
    }

    public void changeFragmentCompleted() {
        isChangingFragment = false;
    }

    /**
     * Toggles the chat list. If people is open, it is closed first and the main screen is
     * restored. With chat closed, the main fragment is removed, the bars are shown, the chat list
     * replaces the main fragment and isChatClicked becomes true. A second click removes the list
     * and restores previousFragment through changeScreen.
     */
    public void clickedChat(int fragmentContainer, FragmentManager manager, DashboardActivity dashboardActivity) {
        Log.d(TAG, "chat clicked ");

        if (isPeopleClicked) {
            getVideoAllFragment().remove();
            manager.beginTransaction().remove(getVideoAllFragment()).commit();
            // This puts the main screen back, and the chat-opening branch below then removes it
            // again through removePrevious before the list is shown.
            changeScreen(fragmentContainer, manager, previousFragment, dashboardActivity);
            currentFragment = previousFragment;
            isPeopleClicked = false;
            dashboardActivity.updatePeopleIcon(isPeopleClicked);
        }
        if (isChatClicked) {
            manager.beginTransaction().remove(getChatListFragment()).commit();
            changeScreen(fragmentContainer, manager, previousFragment, dashboardActivity);
            currentFragment = previousFragment;
            ApplicationClass.fileLogger.i("changeScreen", "Clicked Chat " + currentFragment);
            isChatClicked = false;
        } else {
            // currentFragment becomes CHAT while previousFragment keeps the main key, so the next
            // click knows where to return.
            currentFragment = CHAT;
            removePrevious(manager);
            dashboardActivity.hideTopBottomBar(false);
            manager.beginTransaction().replace(fragmentContainer, getChatListFragment()).commit();
            ApplicationClass.fileLogger.i("changeScreen", "Clicked Chat Chat list fragment");
            // The chat user list is rebuilt each time the chat list opens.
            UserTagging.getInstance().createChatUserArray();
            isChatClicked = true;
        }
        dashboardActivity.checkFragment();
    }

    /**
     * Mirrors clickedChat for the people view. An open chat list is closed first, then the people
     * view is toggled. This method refreshes the chat icon; the people flag itself is not pushed
     * to the activity here.
     */
    public void clickedPeople(int fragmentContainer, FragmentManager manager, DashboardActivity dashboardActivity) {
        Log.d(TAG, "clickedPeople ");
        if (isChatClicked) {
            manager.beginTransaction().remove(getChatListFragment()).commit();
            changeScreen(fragmentContainer, manager, previousFragment, dashboardActivity);
            currentFragment = previousFragment;
            isChatClicked = false;
        }

        if (isPeopleClicked) {
            getVideoAllFragment().remove();
            manager.beginTransaction().remove(getVideoAllFragment()).commit();
            changeScreen(fragmentContainer, manager, previousFragment, dashboardActivity);
            currentFragment = previousFragment;
            isPeopleClicked = false;
            ApplicationClass.fileLogger.i("OnClick", "People previous opened " + previousFragment);
        } else {
            currentFragment = PEOPLE;
            removePrevious(manager);
            manager.beginTransaction().replace(fragmentContainer, getVideoAllFragment()).commit();
            isPeopleClicked = true;
            ApplicationClass.fileLogger.i("OnClick", "People Screen opened");
        }
        dashboardActivity.updateChatIcon(isChatClicked);
        dashboardActivity.checkFragment();
    }

    /**
     * Swaps the chat list for a new ChatFragment and hides the top and bottom bars. A new instance
     * is made because its arguments, with the "type" key set to name, must be in place before the
     * fragment is committed.
     */
    public void individualChat(DashboardActivity dashboardActivity, int fragmentContainer, String name, FragmentManager manager) {
        isIndividualChat = true;
        dashboardActivity.hideTopBottomBar(true);
        manager.beginTransaction().remove(getChatListFragment()).commit();
        getNewChatFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", name);
        getChatFragment().setArguments(bundle);
        getChatFragment().toScrollBottom();
        manager.beginTransaction().replace(fragmentContainer, getChatFragment()).commit();
        dashboardActivity.checkFragment();
        ApplicationClass.fileLogger.i("OnClick", "Individual chat clicked " + "type - " + name);
    }

    /**
     * Reverses individualChat: removes the cached chat fragment, shows the bars again and puts the
     * same chat list instance back.
     */
    public void backPress(DashboardActivity dashboardActivity, int fragmentContainer, FragmentManager manager) {
        isIndividualChat = false;
        manager.beginTransaction().remove(getChatFragment()).commit();
        dashboardActivity.hideTopBottomBar(false);
        manager.beginTransaction().replace(fragmentContainer, getChatListFragment()).commit();
        dashboardActivity.checkFragment();
        ApplicationClass.fileLogger.i("OnClick", "Back press from individual chat to chat list");
    }

    /**
     * Synchronized on the shared instance. Each main key sets whether people is disabled, the
     * requested orientation and the portrait flag, then replaces the container. Any other key,
     * such as CHAT, only logs and calls checkFragment. A null key throws NullPointerException from
     * the String switch.
     */
    private synchronized void changeScreen(int fragmentContainer, FragmentManager manager, String fragmentrName, DashboardActivity dashboardActivity) {
        switch (fragmentrName) {
            case AV:
                dashboardActivity.disablePeople(false);
                dashboardActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
                isOrientationPortrait = true;
                manager.beginTransaction().replace(fragmentContainer, getVideoTwoFragment()).commit();
                break;
            case SCREEN_SHARE:
                // Screen share is the only main screen that disables the people button, matching
                // isPeopleClickable.
                dashboardActivity.disablePeople(true);
                isOrientationPortrait = false;
                dashboardActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                manager.beginTransaction().replace(fragmentContainer, getScreenShareFragment()).commit();
                break;
            case WHITEBOARD:
                dashboardActivity.disablePeople(false);
                dashboardActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                isOrientationPortrait = false;
                manager.beginTransaction().replace(fragmentContainer, getWhiteboardFragment()).commit();
                break;
        }
        ApplicationClass.fileLogger.i("changeScreen", "changeScreen " + fragmentrName);
        dashboardActivity.checkFragment();
    }

    /**
     * Tears down the main screen named by previousFragment. The fragment's own remove runs first,
     * then a remove transaction. Exceptions from the transaction are caught and printed, for
     * example a commit after state was saved, so the screen change that follows still runs.
     */
    private void removePrevious(FragmentManager manager) {
        if (previousFragment != null) {
            switch (previousFragment) {
                case AV:
                    getVideoTwoFragment().remove();
                    try {
                        manager.beginTransaction().remove(getVideoTwoFragment()).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SCREEN_SHARE:
                    getScreenShareFragment().remove();
                    try {
                        manager.beginTransaction().remove(getScreenShareFragment()).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case WHITEBOARD:
                    getWhiteboardFragment().remove();
                    try {
                        manager.beginTransaction().remove(getWhiteboardFragment()).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Clears the cached video fragment's subscriber references and resets its static flag. The
     * flag is reset only if a video fragment was ever created.
     */
    public void logout() {
        if (videoTwoFragment != null) {
            VideoTwoFragment.isTeacherAddedAlready = false;
            videoTwoFragment.teachersubscriber = null;
            videoTwoFragment.subscriber_self = null;
        }


    }

    /**
     * Rebuilds the current main screen after a reconnect. AV gets a new VideoTwoFragment in
     * portrait. Screen share removes and re-adds the same instance. Whiteboard makes no
     * transaction and only calls remove and add on its fragment. Only the AV case sets an
     * orientation.
     */
    private void refresh(int fragmentContainer, FragmentManager manager, DashboardActivity dashboardActivity) {
        ApplicationClass.fileLogger.i("changeScreen", "refresh ");
        if (previousFragment != null) {
            switch (previousFragment) {
                case AV:
                    dashboardActivity.disablePeople(false);
                    getVideoTwoFragment().remove();
                    manager.beginTransaction().remove(getVideoTwoFragment()).commitAllowingStateLoss();
                    dashboardActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
                    isOrientationPortrait = true;
                    videoTwoFragment = new VideoTwoFragment();
                    manager.beginTransaction().replace(fragmentContainer, getVideoTwoFragment()).commitAllowingStateLoss();
                    break;
                case SCREEN_SHARE:
                    dashboardActivity.disablePeople(true);
                    getScreenShareFragment().remove();
                    isOrientationPortrait = false;
                    manager.beginTransaction().remove(getScreenShareFragment()).commitAllowingStateLoss();
                    manager.beginTransaction().replace(fragmentContainer, getScreenShareFragment()).commitAllowingStateLoss();
                    break;
                case WHITEBOARD:
                    dashboardActivity.disablePeople(false);
                    isOrientationPortrait = false;
                    getWhiteboardFragment().remove();
                    getWhiteboardFragment().add(dashboardActivity);
                    break;
            }
        }
        dashboardActivity.checkFragment();
    }

    /**
     * Returns false on screen share, or on chat opened over screen share, and true otherwise.
     * Example: current "chat" with previous "screenshare" returns false. currentFragment must not
     * be null, and when it is CHAT previousFragment must not be null either.
     */
    public boolean isPeopleClickable() {

        if (currentFragment.equalsIgnoreCase(SCREEN_SHARE)) {
            return false;
        } else if (currentFragment.equalsIgnoreCase(CHAT)) {
            if (previousFragment.equalsIgnoreCase(SCREEN_SHARE)) {
                return false;
            } else {
                return true;
            }

        } else {
            return true;
        }
    }


    /**
     * Re-adds whatever was last showing, using add rather than replace and new fragment instances.
     * An open people view or chat list takes priority over the main screen. Nothing happens while
     * previousFragment is null.
     */
    public void refreshFragment(int fragmentContainer, FragmentManager manager, DashboardActivity dashboardActivity) {
        if (previousFragment != null) {
            if (isPeopleClicked) {
                dashboardActivity.disablePeople(false);
                isPeopleClicked = true;
                isChatClicked = false;
                videoAllFragment = new VideoAllFragment();
                // The commit is only scheduled, so the fragment's own add call below runs before
                // the transaction is carried out.
                manager.beginTransaction().add(fragmentContainer, getVideoAllFragment()).commitAllowingStateLoss();
                getVideoAllFragment().add();
            } else if (isChatClicked) {
                // People is disabled only when chat sits over screen share, the same rule as
                // isPeopleClickable.
                dashboardActivity.disablePeople(previousFragment.equalsIgnoreCase(SCREEN_SHARE));
                isPeopleClicked = false;
                isChatClicked = true;
                chatListFragment = new ChatListFragment();
                manager.beginTransaction().add(fragmentContainer, getChatListFragment()).commitAllowingStateLoss();
            } else {
                switch (previousFragment) {
                    case AV:
                        dashboardActivity.disablePeople(false);
                        dashboardActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
                        isOrientationPortrait = true;
                        videoTwoFragment = new VideoTwoFragment();
                        manager.beginTransaction().add(fragmentContainer, getVideoTwoFragment()).commitAllowingStateLoss();
                        videoTwoFragment.add(dashboardActivity);
                        break;
                    case SCREEN_SHARE:
                        // Rebuilding screen share also reports an analytics tap event.
                        Analytics.getInstance().sendEvent(dashboardActivity, Analytics.Category.USER_INTERACTION, Analytics.Action.TAP, Analytics.SCREEN_SHARE);
                        dashboardActivity.disablePeople(true);
                        dashboardActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                        isOrientationPortrait = false;
                        screenShareFragment = new ScreenShareFragment();
                        manager.beginTransaction().add(fragmentContainer, getScreenShareFragment()).commitAllowingStateLoss();
                        screenShareFragment.add();
                        break;
                    case WHITEBOARD:
                        dashboardActivity.disablePeople(false);
                        dashboardActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                        isOrientationPortrait = false;
                        whiteboardFragment = new WhiteboardFragment();
                        manager.beginTransaction().add(fragmentContainer, getWhiteboardFragment()).commitAllowingStateLoss();
                        getWhiteboardFragment().add(dashboardActivity);
                        break;
                }
            }

        }
    }

    /**
     * Stores the value only; nothing in this class reads orientation.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

}
