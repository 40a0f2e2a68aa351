/*
 * Builds and shows the app's modal dialogs: exit and logout confirmations, a prompt that opens the
 * app's system settings page, a custom mobile-data attention dialog, and two forms of the expelled
 * notice. Each static method creates its dialog on the given activity, wires the button callbacks
 * and shows the dialog before returning. Callers learn the user's choice either through Listener
 * callbacks or through DashboardActivity and WelcomeScreenActivity methods that the buttons call
 * directly. Every dialog here is non-cancelable, so only its buttons close it.
 */
package com.torvotro.dc.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.torvotro.dc.R;
import com.torvotro.dc.activity.DashboardActivity;
import com.torvotro.dc.activity.LoginActivity;
import com.torvotro.dc.activity.WelcomeScreenActivity;
import com.torvotro.dc.app.ApplicationClass;
import com.torvotro.dc.chat.ChatHelper;

public class Dialog {
    /**
     * Callback for button choices. In this class, buttons call positive and negative; neutral is
     * not called here.
     */
    public interface Listener {
        void positive();
        void negative();
        void neutral();
    }


    /**
     * Yes calls finishAffinity, which finishes this activity and the activities below it in the
     * same task. No only closes the dialog. Any exception while building or showing is printed and
     * swallowed, so the user then sees no dialog.
     */
    public static void showExitMessage(final Activity context) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Are you sure want to exit?")
                    .setCancelable(false)
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    context.finishAffinity();
                                }
                            })
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alert dialog for asking permission setting.
     */
    public static AlertDialog permissionSetting(final Activity activity,
                                                String message, final Listener listener) {
        AlertDialog alert;
        // Unlike the confirmation dialogs, this method does not catch exceptions. It returns the
        // shown dialog so the caller can dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Opens this app's own details page in system settings, addressed by a
                        // package: URI. NEW_TASK starts that page in its own task, and NO_HISTORY
                        // with EXCLUDE_FROM_RECENTS keeps it out of the back stack and the recents
                        // list once the user leaves.
                        Intent intent = new Intent();
                        intent.setAction (Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory (Intent.CATEGORY_DEFAULT);
                        intent.setData (Uri.parse ("package:" + activity.getPackageName ()));
                        intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags (Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags (Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        activity.startActivity (intent);
                        // The listener is notified only after the settings screen has been
                        // launched, so it must not be null. The cancel button closes the dialog
                        // without calling the listener.
                        listener.positive();
                        dialog.cancel();
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        alert = builder.create();
        alert.show();
        return alert;
    }


    /**
     * Shows a dialog box with Attention text.
     * @param activity: Context of the Mobile Data Attention dialog box.
     * @param message: unused; the texts come from the layout.
     */
    public static android.app.Dialog MobileDataAttentionDialog(final Activity activity, String message, final Listener listener) {
        // Uses a plain Dialog with the mobile_data_attention_dialog layout instead of AlertDialog,
        // so the texts and the two buttons come from that layout.
        final android.app.Dialog permissionForMobileDataDialog = new android.app.Dialog (activity);

        // The no-title feature must be requested before setContentView, otherwise Android throws.
        permissionForMobileDataDialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
        permissionForMobileDataDialog.setCancelable (false);
        permissionForMobileDataDialog.setContentView (R.layout.mobile_data_attention_dialog);

        TextView attention = permissionForMobileDataDialog.findViewById (R.id.tv_attention);
        TextView attentionDescription = permissionForMobileDataDialog.findViewById (R.id.tv_attention_desc);
        final TextView allow = permissionForMobileDataDialog.findViewById (R.id.allow);
        final TextView deny = permissionForMobileDataDialog.findViewById (R.id.deny);

        // The body texts use the application's regular typeface and the two buttons use its bold
        // one, both taken from the shared ApplicationClass instance.
        attention.setTypeface (ApplicationClass.getInstance ().getTypeface ());
        attentionDescription.setTypeface (ApplicationClass.getInstance ().getTypeface ());
        allow.setTypeface (ApplicationClass.getInstance ().getBold ());
        deny.setTypeface (ApplicationClass.getInstance ().getBold ());

        allow.setOnClickListener (new View.OnClickListener () {
            public void onClick(final View view) {
                // Order on click: the button is tinted, the listener runs, and only then is the
                // dialog cancelled. Allow maps to positive and deny maps to negative.
                allow.setTextColor (activity.getResources().getColor (R.color.colorPrimary));
                listener.positive();
                permissionForMobileDataDialog.cancel ();
            }
        });

        deny.setOnClickListener (new View.OnClickListener () {
            public void onClick(final View view) {
                deny.setTextColor (activity.getResources().getColor (R.color.colorPrimary));
                listener.negative();
                permissionForMobileDataDialog.cancel ();
            }
        });

        permissionForMobileDataDialog.show ();
        return permissionForMobileDataDialog;
    }

    /**
     * Shows a dialog box with expelled text.
     * @param activity: DashboardActivity hosting the dialog box.
     */
    public static android.app.Dialog expelledDialog(final Activity activity) {
        final android.app.Dialog expelDialog = new android.app.Dialog (activity);

        expelDialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
        expelDialog.setCancelable (false);
        // Reuses the attention, description and allow view ids with the expel_dialog layout, then
        // replaces the two texts with the expelled title and message.
        expelDialog.setContentView (R.layout.expel_dialog);

        TextView attention = expelDialog.findViewById (R.id.tv_attention);
        TextView attentionDescription = expelDialog.findViewById (R.id.tv_attention_desc);
        final TextView allow = expelDialog.findViewById (R.id.allow);
        attention.setText(R.string.expelled_dialog_title);
        attentionDescription.setText(R.string.expelled_dialog_msg);
        attention.setTypeface (ApplicationClass.getInstance ().getTypeface ());
        attentionDescription.setTypeface (ApplicationClass.getInstance ().getTypeface ());

        // The cast throws ClassCastException unless activity is a DashboardActivity. It runs
        // before the dialog is shown.
        final DashboardActivity dashboardActivity= (DashboardActivity) activity;
        allow.setOnClickListener (new View.OnClickListener () {
            public void onClick(final View view) {
               // The button does not close the dialog itself; it passes the dialog to
               // moveToExpelledPage.
               dashboardActivity.moveToExpelledPage(expelDialog);
            }
        });

        expelDialog.show ();
        // The dialog is shown first and then handed to the dashboard's callHandler.
        dashboardActivity.callHandler(expelDialog);
        return expelDialog;
    }

    /**
     * Shows a dialog box with expell message
     * @param activity: DashboardActivity hosting the dialog box.
     */
    public static void  showExpelledMessage(final DashboardActivity activity){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.expelled_dialog_title)
                    .setMessage(R.string.expelled_dialog_msg)
                    .setCancelable(false)
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                // Order on OK: the dialog is closed, the dashboard's
                                // logoutWhenExpelled runs, and then the welcome screen starts. The
                                // dashboard itself is not finished here.
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    activity.logoutWhenExpelled();
                                    Intent intent = new Intent(activity, WelcomeScreenActivity.class);
                                    // These extras mark the launch as an expulsion with empty
                                    // schedule data.
                                    intent.putExtra ("intent_schedule_data", "");
                                    intent.putExtra ("intent_schedule_unavailable", false);
                                    intent.putExtra ("intent_expel", true);
                                    activity.startActivity(intent);
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
            // As in expelledDialog, the shown alert is passed to callHandler. An exception
            // anywhere in building or showing is printed and swallowed.
            activity.callHandler(alert);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog box with logout.
     * @param mContext: Activity hosting the logout dialog box.
     */
    public static void showLogoutMessage(final Activity mContext) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("Are you sure you want to logout from the app?")
                    .setCancelable(false)
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                // AlertDialog closes itself after a button click, so Yes needs no
                                // explicit cancel. The tap is recorded in analytics before any
                                // logout work.
                                public void onClick(DialogInterface dialog, int id) {

                                    Analytics.getInstance ().sendEvent (
                                            mContext,
                                            Analytics.Category.USER_INTERACTION,
                                            Analytics.Action.TAP,
                                            Analytics.FORCE_LOGOUT
                                    );

                                    // Only two activity types get a logout call. The dashboard's
                                    // logout runs on its own. The welcome screen also starts
                                    // LoginActivity and finishes itself. Any other activity gets
                                    // no logout call.
                                    if (mContext instanceof DashboardActivity) {
                                        ((DashboardActivity) mContext).logout();
                                    }
                                    else if(mContext instanceof WelcomeScreenActivity){
                                        ((WelcomeScreenActivity) mContext).logout();
                                        Intent intent = new Intent(mContext, LoginActivity.class);
                                        mContext.startActivity(intent);
                                        mContext.finish();
                                    }

                                    // Clearing the chat singleton runs for every activity type,
                                    // after the logout branch.
                                    ChatHelper.removeInstance();
                                }
                            })
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
