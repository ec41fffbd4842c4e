/*
 * Shows the license text in a dialog that cannot be cancelled by the user. onCreateView inflates a
 * layout holding a WebView and a close button, onResume loads the local license HTML file, and the
 * close button cancels the dialog through onCloseClicked.
 */
package de.eldavik.vpn.ncpmon;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import de.eldavik.vpn.LayoutIds;
import de.eldavik.vpn.StringIds;
import de.eldavik.vpn.ViewIds;

public class LicenseDialogFragment extends DialogFragment
{
    private Button closeButton = null;
    private WebView webView = null;

    static LicenseDialogFragment newInstance ()
    {
        return new LicenseDialogFragment();
    }

    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState)
    {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // Outside touches and the back key are both disabled, which leaves the close button as the
        // way out.
        d.setCanceledOnTouchOutside(false);
        setCancelable(false);
        d.setTitle(getString(StringIds.license_title));
        return d;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(LayoutIds.licensefragment, container, false);

        closeButton = (Button) v.findViewById(ViewIds.btnClose);
        webView = (WebView) v.findViewById(ViewIds.webview);

        closeButton.setOnClickListener(new LicenseCloseListener(this));

        return v;
    }

    @Override
    public void onResume()
    {
        // onCreateView has run before onResume, so webView is set here, and the file is loaded
        // again on each resume.
        super.onResume();

        //Load Local HTML
        webView.loadUrl("file://" + NcpUtils.licenseFile);
    }

    void onCloseClicked (View v)
    {
        getDialog().cancel();
    }
}
