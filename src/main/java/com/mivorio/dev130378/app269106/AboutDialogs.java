package com.mivorio.dev130378.app269106;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

/**
 * Creates the About dialog
 */
final class AboutDialogs {

    /**
     * Creates the about dialog
     *
     * @param activity The calling activity
     * @return An about dialog AlertDialog.
     */
    static AlertDialog createAboutDialog(Context activity) {
        // Inflate the about message contents
        String title = activity.getString(R.string.about_dialog_title, activity.getString(R.string.app_name));
        // The same themed context is used for inflation and for the builder, so the content view
        // and the dialog frame share the AboutDialog style.
        Context themedContext = new ContextThemeWrapper(activity, R.style.AboutDialog);
        // No parent is passed because the view is attached later through setView.
        View messageView = View.inflate(themedContext, R.layout.about_dialog, null);

        // Set app information.
        TextView appVersionTextView = (TextView) messageView
                .findViewById(R.id.app_version);
        if (appVersionTextView != null) {
            // Html.fromHtml renders markup in the formatted string; if the version lookup failed,
            // the placeholder is filled with an empty string.
            appVersionTextView.setText(Html.fromHtml(activity.getString(
                    R.string.about_dialog_app_version, getAppVersion(activity))));
        }
        TextView developerTextView = (TextView) messageView
                .findViewById(R.id.app_developer);
        if (developerTextView != null) {
            // Without LinkMovementMethod the anchor in the HTML text would be drawn, but taps
            // would not open it.
            developerTextView.setMovementMethod(LinkMovementMethod.getInstance());
            developerTextView.setText(Html.fromHtml(activity.getString(
                    R.string.about_dialog_developed_by,
                    "<b><a href=\"http://profiles.example/sample-dev\">sample-dev</a></b>")));
            // Set visible explicitly, so the line shows whatever visibility the layout gives it.
            developerTextView.setVisibility(View.VISIBLE);
        }

        // Set build information.
        TextView buildTextView = (TextView) messageView
                .findViewById(R.id.build_version);
        if (buildTextView != null) {
            buildTextView.setText(activity.getString(
                    R.string.about_dialog_build_version,
                    "4.6.2/336"));
        }
        TextView copyrightTextView = (TextView) messageView
                .findViewById(R.id.copyright);
        if (copyrightTextView != null) {
            copyrightTextView.setText(activity.getString(
                    R.string.about_dialog_copyright,
                    "2016"));
        }

        // Link listener for the logo and banner
        MivorioLinkListener mivorioLinkListener = new MivorioLinkListener(activity);

        // Hide the horizontal separator
        View separator = messageView.findViewById(R.id.about_separator);
        if (separator != null) {
            // GONE, unlike INVISIBLE, also frees the space the separator would take.
            separator.setVisibility(View.GONE);
        }
        TextView textView = (TextView) messageView
                .findViewById(R.id.about_mivorio);
        if (textView != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            Spanned s = Html.fromHtml(activity.getString(
                    R.string.about_dialog_mivorio_blurb,
                    "<b><a href=\"http://profiles.example/sample-dev\">Mivorio</a></b>"));
            textView.setText(s);
        }
        View imageView = messageView.findViewById(R.id.mivorio_logo);
        if (imageView != null) {
            // One listener instance serves both the logo and the banner.
            imageView.setOnClickListener(mivorioLinkListener);
        }
        imageView = messageView.findViewById(R.id.mivorio_banner);
        if (imageView != null) {
            imageView.setOnClickListener(mivorioLinkListener);
        }

        // Hide the custom content
        TextView customTextView = (TextView) messageView.findViewById(R.id.custom_text);
        if (customTextView != null) {
            customTextView.setVisibility(View.GONE);
        }

        // Hide the analytics notice
        Analytics.getTracker();
        View analyticsNoticeView = messageView.findViewById(R.id.analytics_notice);
        if(analyticsNoticeView != null) {
            analyticsNoticeView.setVisibility(View.GONE);
        }

        // Create and return the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext)
                .setTitle(title).setView(messageView)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(R.drawable.ic_launcher_icon);
        // The dialog is returned unshown; the OK button has no listener, so tapping it only
        // dismisses the dialog.
        return builder.create();
    }

    /**
     * Gets the current app version or the empty string if it cannot be
     * retrieved.
     *
     * @param context The context to use
     * @return The app version or the empty string
     */
    private static String getAppVersion(Context context) {
        // Default returned when the package lookup throws.
        String version = "";

        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return version;
    }
}
