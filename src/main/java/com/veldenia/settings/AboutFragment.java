/*
 * Shows an about screen as a list of five rows: app version and device id, engine version and
 * expiry, loaded model names, legal info and EULA. Each row is a map holding its label resource id
 * plus a label and description under keys that SimpleAdapter binds to two text views. Clicks and
 * long clicks find the row by comparing its label text with resource strings rather than by
 * position. A click on legal or EULA pushes that fragment onto the back stack, and a long click on
 * the app row offers to copy the info while a long click on the models row offers a test crash.
 */
package com.veldenia.settings;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.veldenia.smma.MultiEnroller;
import com.veldenia.smma.param.EnrollParams;
import com.veldenia.util.DeviceIdHelper;
import com.veldenia.util.ResourceHelper;
import com.veldenia.vvutils.R$layout;
import com.veldenia.vvutils.R$string;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Lists app version, SMMA and model info, legal info and EULA; the last two open when clicked
 *
 */

public class AboutFragment extends ListFragment implements AdapterView.OnItemLongClickListener {
    protected List<Map<String,?>> _items;
    protected EnrollParams _params;
    /**
     * Formats the expiry time in the default locale and time zone, with the zone shown by the z
     * field.
     */
    protected SimpleDateFormat _formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss z");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = inflater.inflate(R$layout.fragment_list, container, false);
	    
	    // The params must exist before setupGui, because building the rows asks them for engine
	    // and model details.
	    _params = new EnrollParams(getActivity());
	    setupGui(view);

	    return view;
	}

	protected void setupGui(View view) {
        int[] viewIds = new int[]{ android.R.id.text1, android.R.id.text2 };

        // These names are the map keys for the two text columns, and SimpleAdapter binds the key
        // at each index to the view id at the same index.
        String[] ids = ResourceHelper.getResourceEntryName(getResources(), viewIds);
        
        _items = makeItems(getActivity(), ids);
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), _items, R$layout.simple_list_item, ids, viewIds);
        setListAdapter(adapter);

        ListView lv = view.findViewById(android.R.id.list);
        lv.setOnItemLongClickListener(this);
	}

	protected List<Map<String,?>> makeItems(Context context, String[] ids) {
	    List<Map<String,?>> items = new ArrayList<Map<String,?>>();
	    
	    items.add( makeItem(ids, R$string.app_name, getAboutInfo(context)) );

	    items.add( makeItem(ids, R$string.pref_smma_title, getSmmaInfo()));
	    // All loaded models go into one description, one per line.
	    items.add( makeItem(ids, R$string.pref_models_title, StringUtils.join(getModelNames(), "\n")));
	    
	    // The legal and EULA rows have an empty description; they are only targets for a click.
	    items.add( makeItem(ids, R$string.pref_legal_title, "") );
	    items.add( makeItem(ids, R$string.eula_title, "") );
	    
	    return items;
	}
	
    protected Map makeItem(String[] ids, int id, String description) {
        Map item = new HashMap();

        // The "id" entry keeps the label resource so getLabel can recover the label later without
        // parsing the text.
        item.put("id", id);
        item.put(ids[0], getString(id));
        item.put(ids[1], description);
        return item;
    }

    protected String getLabel(int position) {
        Map data = _items.get(position);
        int id = (Integer)data.get("id");
        return getString(id);
    }
    
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	    // Matching is by label text, so renaming either string keeps this working as long as the
	    // row is built from the same resource.
	    if ( getLabel(position).equals( getString(R$string.pref_legal_title) ) ) {
            addToBackStack( getActivity(), new LegalFragment() );
	    }
        else if ( getLabel(position).equals( getString(R$string.eula_title) ) ) {
            addToBackStack( getActivity(), new EulaFragment() );
	    }
	}

	public static void addToBackStack(FragmentActivity activity, Fragment fragment) {
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        // Replaces whatever is in the activity's content area, tagged with the fragment's simple
        // class name; the back stack entry lets Back return to this list.
        ft.replace(android.R.id.content, fragment, fragment.getClass().getSimpleName());
        ft.addToBackStack(null);
        ft.commit();           
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
	    if ( getLabel(position).equals( getString(R$string.app_name) ) ) {
	        promptToCopyAboutInfo();
	    }
        else if ( getLabel(position).equals( getString(R$string.pref_models_title) ) ) {
            promptToCrashTest();
        }
        // Returning true consumes the long press for every row, including rows that trigger
        // nothing.
        return true;
	}

    protected String getSmmaInfo() {
        String expirationString;
        try {
            long expiration = _params.getSmmaExpiration();
            // A value of 0 means no expiry; any other value is formatted as milliseconds since the
            // epoch.
            expirationString = (expiration == 0) ? getString(R$string.smma_expiration_never) : _formatter.format(expiration);
        } catch (UnsupportedOperationException | UnsatisfiedLinkError e) {
            // The engine cannot tell its expiry: shown as unknown, never as "never".
            expirationString = getString(R$string.smma_expiration_unknown);
        }
        return String.format( getString(R$string.smma_version_info),
                _params.getSmmaVersion(),
                expirationString);
    }

    protected String[] getModelNames() {
        MultiEnroller recognizer = _params.makeRecognizer();
        String[] modelTypes = recognizer.getLoadedModelTypes();
        String[] modelVersions = recognizer.getLoadedModelVersions();
        String[] models = new String[modelTypes.length];
        // Types and versions are paired by index, so the versions array must be at least as long
        // as the types array; types {"voice"} with versions {"2"} give "voice: 2".
        for (int i = 0; i < modelTypes.length; i++) {
            models[i] = modelTypes[i] + ": " + modelVersions[i];
        }
        return models;
    }

    protected String getAboutInfo(Context context) {
	    PackageManager packMan;
	    try {
	        packMan = context.getPackageManager();
	        PackageInfo packInfo = packMan.getPackageInfo(context.getPackageName(), 0);
	        String version = packInfo.versionName;
	        int versionCode = packInfo.versionCode;
	        String guid = DeviceIdHelper.getDeviceId(getActivity());
	        // The package name comes from the given context, but the device id is read through the
	        // fragment's activity.
	        return String.format( getString(R$string.app_version_info), version, versionCode, guid);
        }
        catch (PackageManager.NameNotFoundException e) {
            // The app's own package should always be found, so this lookup failure is rethrown
            // unchecked instead of being shown.
            throw new RuntimeException(e);
        }
    }

    /**
     * Prompts the user to copy the app info to the clipboard. If the user clicks yes, it's copied.
     */
    protected void promptToCopyAboutInfo() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage( R$string.pref_about_copy_prompt )
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                copyAboutInfo();
            }
        }).setNegativeButton(android.R.string.no, null);
        AlertDialog alert = alertDialogBuilder.create();
        // Display the alert dialog on interface
        alert.show();
    }

    /**
     * Copies the app info to the clipboard
     */
    protected void copyAboutInfo() {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // The info is built again from the package manager at copy time rather than read from the
        // row shown on screen.
        ClipData clip = ClipData.newPlainText( getString(R$string.app_name), getAboutInfo(getActivity()) );
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Prompts the user to trigger a test crash. If the user clicks ok, the app crashes.
     */
    protected void promptToCrashTest() {
        new AlertDialog.Builder(getContext())
                .setTitle(R$string.crash_test_title)
                .setMessage(R$string.crash_test_msg)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The exception is not caught here, so it propagates out of the click
                        // callback and ends the app.
                        throw new RuntimeException("crash test");
                    }
                })
                .show();
    }
}
