package com.android.inputmethod.latin.userdictionary;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.UserDictionary;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SimpleCursorAdapter;

import com.nordara.keyboard.theme.realmadridcf.R;

/**
 * The personal (user) dictionary, for systems without their own screen for it (API 18 and
 * below): lists the words of the system user dictionary in alphabetical order.
 */
public class UserDictionaryFragment extends ListFragment {

    private static final String[] QUERY_PROJECTION = {UserDictionary.Words._ID, UserDictionary.Words.WORD};

    private Cursor cursor;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getString(R.string.user_dict_settings_empty_text));
        cursor = getActivity().getContentResolver().query(UserDictionary.Words.CONTENT_URI,
                QUERY_PROJECTION, null, null, UserDictionary.Words.WORD + " COLLATE NOCASE ASC");
        setListAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, cursor,
                new String[] {UserDictionary.Words.WORD}, new int[] {android.R.id.text1}, 0));
    }

    @Override
    public void onDestroy() {
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }
}
