/*
 * Shows a fixed list of five About rows and runs a matching action when one is tapped. The rows
 * are the blog site, the version, the FAQ, the contact mail and the licence. onCreate sets the
 * title and reads this app's package info, which the version row shows. If that lookup fails, it
 * shows an error dialog and finishes the host activity. The private adapter builds each row from
 * its position alone, and onItemClick switches on the same positions 0 to 4, so both switches and
 * getCount must stay in step.
 */
package org.qualazo.scores3.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import org.qualazo.scores3.R;

public class AboutFragment extends ListFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Addresses shown in the rows and opened by the clicks; onItemClick picks one of the three FAQ
	 * pages by device language.
	 */
	private static final String mail = "author@mail.example";
	private static final String urlBlog = "http://blog.example/";
	private static final String urlCC = "http://creativecommons.org/licenses/by-nc-nd/3.0/";
	private static final String faqFR = "http://blog.example/faq-fr/";
	private static final String faqEN = "http://blog.example/faq-en/";
	private static final String faqES = "http://blog.example/faq-es/";

	/**
	 * Package info of this app, read in onCreate; only its versionName is used, by the version
	 * row.
	 */
	private PackageInfo infos;
	private AboutAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().setTitle(
				getString(R.string.about) + " "
						+ getString(R.string.app_name));

		try {
			infos = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// On lookup failure, infos stays null, the error dialog is shown and the host activity
			// is finished.
			new NotFoundDialog().show(getFragmentManager(), "not found");
			getActivity().finish();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created here rather than in onCreate because getListView needs the fragment's view,
		// which exists only from this point.
		adapter = new AboutAdapter();
		getListView().setAdapter(adapter);
		getListView().setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter is set on the ListView directly, not through setListAdapter, so without
		// setListShown(true) the ListFragment would keep showing its progress indicator.
		adapter.notifyDataSetChanged();
		setListShown(true);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// Positions follow the adapter rows: 0 blog, 1 the version row, which opens the change
		// log, 2 FAQ, 3 mail, 4 licence; any other position does nothing.
		switch (position) {
		case 0: // Web site
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlBlog));
			startActivity(i);
			break;
		case 1: // Change log
			new ChangeLogDialog().show(getFragmentManager(), "change log");
			break;
		case 2: // FAQ
			// The language code picks the page: "fr" gives the French FAQ, "es" the Spanish one,
			// and any other code, for example "de", the English one.
			String locale = Locale.getDefault().getLanguage();
			if (locale.equals("fr"))
				i = new Intent(Intent.ACTION_VIEW, Uri.parse(faqFR));
			else if (locale.equals("es"))
				i = new Intent(Intent.ACTION_VIEW, Uri.parse(faqES));
			else
				i = new Intent(Intent.ACTION_VIEW, Uri.parse(faqEN));
			startActivity(i);
			break;
		case 3: // Contact me
			// Mail intent typed message/rfc822 with the address and the app name as subject
			// prefilled; the chooser lets the user pick the app that sends it.
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("message/rfc822");

			intent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { mail });
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					getString(R.string.app_name));

			startActivity(Intent.createChooser(intent,
					getString(R.string.contact_me)));
			break;
		case 4: // Licence
			i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlCC));
			startActivity(i);
			break;
		}
	}

	// Change log dialog
	public static class ChangeLogDialog extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Shows the change log text with a single close button; its listener is empty because
			// pressing an alert dialog button already dismisses it.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.changelog_detail);
			builder.setTitle(R.string.changelog_title);
			builder.setPositiveButton(R.string.close,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Do nothing
						}
					});
			// Create the AlertDialog
			return builder.create();
		}
	}
	
	// Package informations not found dialog
		public static class NotFoundDialog extends DialogFragment {

			@Override
			public Dialog onCreateDialog(Bundle savedInstanceState) {
				// Title and message only, with no buttons.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(R.string.error_informations);
				builder.setTitle(R.string.sorry);
				// Create the AlertDialog
				return builder.create();
			}
		}

	// Adapter
	private class AboutAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Fixed row count that must match the cases in getView and the positions handled in
			// onItemClick.
			return 5;
		}

		@Override
		public Object getItem(int position) {
			// Rows have no backing objects; their content comes only from the position in getView.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Each position inflates a fresh about_list_item and fills its two text lines and
			// icon; convertView is replaced, not reused.
			switch (position) {
			case 0: // Site
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.about_list_item,
						null);
				((TextView) convertView.findViewById(android.R.id.text1))
						.setText(R.string.blog);
				((TextView) convertView.findViewById(android.R.id.text2))
						.setText(urlBlog);
				((ImageView) convertView.findViewById(android.R.id.icon1))
						.setImageResource(R.drawable.blog);
				break;
			case 1: // Version
				// The subtitle is versionName from the package info read in onCreate.
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.about_list_item,
						null);
				((TextView) convertView.findViewById(android.R.id.text1))
						.setText(R.string.version);
				((TextView) convertView.findViewById(android.R.id.text2))
						.setText(infos.versionName);
				((ImageView) convertView.findViewById(android.R.id.icon1))
						.setImageResource(R.drawable.version);
				break;
			case 2: // FAQ
				// The title is the literal text FAQ and the subtitle comes from a string resource.
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.about_list_item,
						null);
				((TextView) convertView.findViewById(android.R.id.text1))
						.setText("FAQ");
				((TextView) convertView.findViewById(android.R.id.text2))
						.setText(R.string.faq);
				((ImageView) convertView.findViewById(android.R.id.icon1))
						.setImageResource(R.drawable.faq);

				break;
			case 3: // Mail
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.about_list_item,
						null);
				((TextView) convertView.findViewById(android.R.id.text1))
						.setText(R.string.contact_me);
				((TextView) convertView.findViewById(android.R.id.text2))
						.setText(mail);
				((ImageView) convertView.findViewById(android.R.id.icon1))
						.setImageResource(R.drawable.message);
				break;
			case 4: // Licence
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.about_list_item,
						null);
				((TextView) convertView.findViewById(android.R.id.text1))
						.setText(R.string.licence);
				((TextView) convertView.findViewById(android.R.id.text2))
						.setText("Attribution-NonCommercial-NoDerivs 3.0 Unported");
				((ImageView) convertView.findViewById(android.R.id.icon1))
						.setImageResource(R.drawable.cc);
				break;
			}
			// getCount keeps positions within 0 to 4, so one of the cases has always set
			// convertView here.
			return convertView;
		}
	}
}
