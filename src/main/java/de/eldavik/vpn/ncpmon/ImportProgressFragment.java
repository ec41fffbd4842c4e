package de.eldavik.vpn.ncpmon;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import de.eldavik.vpn.LayoutIds;
import de.eldavik.vpn.StringIds;
import de.eldavik.vpn.ViewIds;
import de.eldavik.vpn.ini2phone.ProfileComparisonResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Runs the configuration import and displays its result
 * 
 * 
 */
public class ImportProgressFragment extends Fragment implements Handler.Callback {

	private TextView progressText = null;

	ScrollView scrollView = null;

	public Handler handler = null;

	CfgImportWizard wizard = null;

	private List profiles = null;

	public List selectedProfiles = null;

	private int resultCode = 0;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutIds.importwizardprogress, container, false);
		progressText = (TextView) view.findViewById(ViewIds.importProgressTxt);
		scrollView = (ScrollView) view.findViewById(ViewIds.importProgressScrollView);
		// Created on the UI thread, so worker messages are handled there. It must exist before
		// onResume starts the worker.
		handler = new Handler(this);

		return view;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		wizard = (CfgImportWizard) getActivity();
		if (wizard != null) {
			wizard.setCurrentFragment(this);
			if (wizard.converter != null) {
				// disable the 'next' button as long as we run
				profiles = wizard.profiles;
				if ((profiles != null) && (selectedProfiles == null)) {
					// collect the requested profiles
					selectedProfiles = new ArrayList();
					// Only profiles with importProfile set go to the worker. The import thread
					// starts once, on the first resume with a converter and profiles.
					for (Iterator i = profiles.iterator(); i.hasNext();) {
						ProfileComparisonResult res = (ProfileComparisonResult) i.next();
						if (res.importProfile) {
							selectedProfiles.add(res);
						}
					}
					if (wizard != null) {
						// Next stays disabled until the worker posts its result code as what 4.
						wizard.setNextEnabled(false);
					}
					new Thread(new ImportWizardWorker(this)).start();
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Handler.Callback#handleMessage(android.os.Message)
	 */
	@Override
	public boolean handleMessage(Message msg) {
		boolean ret = false;
		// what 0 is plain text, 1 green, 2 orange, 3 red, and 4 the final result code.
		switch (msg.what) {

		case 0:
			appendLog((String) msg.obj, 0);
			ret = true;
			break;

		case 1:
			appendLog((String) msg.obj, 0xff007f00);
			ret = true;
			break;

		case 2:
			appendLog((String) msg.obj, 0xffff7f00);
			ret = true;
			break;

		case 3:
			appendLog((String) msg.obj, 0xffff0000);
			ret = true;
			break;

		case 4:
			// collect the result code, this will be evaluated later
			resultCode = Integer.parseInt((String) msg.obj);
			if (wizard != null) {
				wizard.setNextButtonText(StringIds.import_wizard_button_finish);
				wizard.setNextEnabled(true);
			}
			ret = true;
			break;

		// Unknown codes return false, so the Handler falls back to its own handleMessage.
		default:
			ret = false;
			break;
		}
		return ret;
	}

	/**
	 * Appends log messages in a specified color
	 * 
	 * @param msg
	 *            the message
	 * @param color
	 *            the ARGB text color, 0 means no color change
	 */
	private void appendLog(String msg, int color) {
		// 0 doubles as 'no color' and appends the text without a span.
		if (color == 0) {
			progressText.append(msg);
		} else {
			SpannableString buffer = new SpannableString(msg);
			buffer.setSpan(new ForegroundColorSpan(color), 0, buffer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			progressText.append(buffer);
		}
		// The scroll is posted so it runs after the appended text is laid out.
		scrollView.post(new ImportProgressScrollRunnable(this));
	}

	/**
	 * Retrieve the result code of the conversion
	 * 
	 * @return the result code
	 */
	public int getResultCode() {
		return resultCode;
	}
}
