/*
 * Shows a bottom-anchored dialog with a three-column grid of export targets and passes the chosen
 * entry's lowercased label to an ExportListener. getItems asks the package manager for activities
 * that accept an image/png ACTION_SEND intent. It adds each of three known apps, matched by
 * package name, only when found, in the order the query returns them, and then appends three fixed
 * save entries. onViewCreated builds the grid from that list. A tap dismisses the dialog and then
 * calls the listener, so setListener has to be called before the user taps.
 */
package com.velritia.eraser.tool.export;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.velritia.eraser.tool.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.quasatro.utils.L;

public class ExportFragment extends DialogFragment implements ExportAdapter.ShareAppSelectedListener
{

	public interface ExportListener
	{

		void onExportFinished(String itemName);
	}

	private ExportListener listener;

	private ArrayList<ExportAdapter.IconItem> getItems()
	{
		// Keyed by package name, so the package of each resolved activity picks out its entry.
		Map<String, ExportAdapter.IconItem> socialApps = new HashMap<>();
		socialApps.put(getString(R.string.pack_name_insta), new ExportAdapter.IconItem(R.mipmap.icn_instagram, getString(R.string.insta_export)));
		socialApps.put(getString(R.string.pack_name_face), new ExportAdapter.IconItem(R.mipmap.icn_facebook, getString(R.string.face_export)));
		socialApps.put(getString(R.string.pack_name_twitter), new ExportAdapter.IconItem(R.mipmap.icn_twitter, getString(R.string.twitter_export)));

		ArrayList<ExportAdapter.IconItem> out = new ArrayList<>();
		PackageManager pm = getActivity().getPackageManager();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("image/png");

		List<ResolveInfo> rapps = pm.queryIntentActivities(sendIntent, 0);

		for (int i = 0; i < rapps.size(); i++)
		{
			ResolveInfo ri = rapps.get(i);
			if (socialApps.containsKey(ri.activityInfo.packageName))
			{
				out.add(socialApps.get(ri.activityInfo.packageName));
				// Removing the entry after its first match adds each app once, even when one
				// package exposes several matching activities; a second lookup for that package
				// misses.
				socialApps.remove(ri.activityInfo.packageName);
			}
		}
		// These three entries are always added, so the grid holds at least three tiles even when
		// none of the known apps is found.
		out.add(new ExportAdapter.IconItem(R.mipmap.save_image, getString(R.string.save_image)));
		out.add(new ExportAdapter.IconItem(R.mipmap.save_cut, getString(R.string.save_cut)));
		out.add(new ExportAdapter.IconItem(R.mipmap.save_sessions, getString(R.string.save_session)));

		return out;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The no-title feature is requested right after the dialog is created, before any content
		// is set on its window.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setWindowAnimations(R.style.BottomUpAnimatableFragment);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_main_export, container, false);
	}
	
	@Override
	   public void onDismiss(DialogInterface dialog) 
	   {
		 super.onDismiss(dialog);
		 
		 // Passes the dismissal on to the host activity, but only when that activity implements
		 // OnDismissListener.
		 FragmentActivity activity = getActivity();
		    if (activity instanceof DialogInterface.OnDismissListener) 
	        {
	            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
	        }
	   }

	@Override
	public void onShareAppSelected(ExportAdapter.IconItem iconItem)
	{
		try
		{
			// The dialog is closed before the listener starts its work.
			dismiss();
			// The label is lowercased and used as the item name; the handler compares it against
			// the same lowercased strings, so label text and matching must stay in step.
			listener.onExportFinished(iconItem.getIconName().toLowerCase());
	
		}
		catch (Exception e)
		{
            // Any exception thrown by dismiss or by the listener, including one caused by an unset
            // listener, is logged here and does not reach the caller.
            L.e("onShareAppSelected: " + e.getMessage());
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null)
		{
			// The window exists by onStart, so the sheet is sized here: full width, height fitted
			// to content, pinned to the bottom, with a transparent background so only the layout's
			// own background shows.
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			dialog.getWindow().setGravity(Gravity.BOTTOM);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		ExportAdapter adapter = new ExportAdapter(getItems(), ExportFragment.this);
		RecyclerView rv = view.findViewById(R.id.recycler_view_main_export);
		// There are three columns, so the three save entries plus up to three app entries take one
		// or two rows.
		rv.setLayoutManager(new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false));
		rv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	public void setListener(ExportListener listener)
	{
		this.listener = listener;
	}
}
