/*
 * Abstract base for fragments that report a name and react to being shown, with a shared way to
 * get a progress-dialog manager.
 */
package com.selterio.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.selterio.application.JHWApplication;
import com.selterio.common.ProgressDialogManager;
import com.selterio.jhw.MainActivity;

public abstract class HomeFragment extends Fragment {

	public abstract String getName();


	public abstract void onShow();

	protected ProgressDialogManager getPDM(){

		ProgressDialogManager pdm=null;

		Activity activity= getActivity();

		if(activity!=null){

			// Assumes the host is a MainActivity, since the cast throws for any other host.
			pdm=((MainActivity)activity).getPDM();
		}

		if(pdm==null){

			pdm=ProgressDialogManager.getInstance(JHWApplication.getInstance());
		}

		return pdm;


	}


}
