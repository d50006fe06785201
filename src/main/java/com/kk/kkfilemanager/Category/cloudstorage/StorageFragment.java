/*
 * Lists the user's linked cloud storage accounts and lets the user add, open and remove Dropbox
 * and OneDrive entries. The code treats list position 0 as the add row and maps each later
 * position to storageItems at index position minus one. A Dropbox login stores its token in the
 * "dropbox" prefs; two callback tasks then fill one StorageService with the account name and
 * usage, save the account in the SQLite table storage and cache the usage string in the "storage"
 * prefs. On start, loadStorageList rebuilds Dropbox rows from the stored token, the loader's usage
 * strings and the table. It also rebuilds the OneDrive row from the refresh_token in the
 * "com.microsoft.live" prefs.
 */
package com.kk.kkfilemanager.Category.cloudstorage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.users.FullAccount;
import com.dropbox.core.v2.users.SpaceUsage;
import com.kk.kkfilemanager.Category.cloudstorage.Dropbox.FilesActivity;
import com.kk.kkfilemanager.Category.cloudstorage.Dropbox.DropboxClientHolder;
import com.kk.kkfilemanager.Category.cloudstorage.Dropbox.DropboxTokenStore;
import com.kk.kkfilemanager.Category.cloudstorage.Dropbox.tasks.DropboxAccountTask;
import com.kk.kkfilemanager.Category.cloudstorage.Dropbox.tasks.DropboxEntryLoader;
import com.kk.kkfilemanager.Category.cloudstorage.Dropbox.tasks.DropboxSpaceUsageTask;
import com.kk.kkfilemanager.Category.cloudstorage.OneDrive.OneDriveAuthCallback;
import com.kk.kkfilemanager.Category.cloudstorage.OneDrive.OneDriveFileActivity;
import com.kk.kkfilemanager.Category.cloudstorage.Provider.StorageDbHelper;
import com.kk.kkfilemanager.KKFileManagerApplication;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.ConnectionUtil;
import com.kk.kkfilemanager.util.FileAssistantUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Registers itself as the long-click listener so that a long press on an account row can remove
 * that account.
 */
public class StorageFragment extends ListFragment implements AdapterView.OnItemLongClickListener {
    private Activity activity;
    private StorageAdapter listAdapter;
    private SharedPreferences storagePrefs;
    private StorageDbHelper dbHelper;
    /**
     * Because the field is static, every instance of this fragment in the process shares one
     * value, and the value outlives the instance that set it. onDestroyView and onDestroy reset
     * it.
     */
    private static boolean dropboxAuthPending;  //whether the dropbox request for access token has been sent
    /**
     * Backs listAdapter. Index i holds the row shown at list position i + 1, since position 0 is
     * the add row.
     */
    private ArrayList<StorageService> storageItems = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter wraps the same storageItems list, so the code adds or removes items there
        // and then calls notifyDataSetChanged to refresh the rows.
        listAdapter = new StorageAdapter(getActivity(), storageItems);
        dbHelper = new StorageDbHelper(getActivity());
        View storageView = inflater.inflate(R.layout.storage_fragment, container, false);
        ListView listView = (ListView) storageView.findViewById(android.R.id.list);
        listView.setOnItemLongClickListener(this);
        setListAdapter(listAdapter);
        activity = getActivity();
        // The "storage" prefs hold one usage string per Dropbox account, keyed by "StorageList:
        // DropboxSpaceLeft" plus the display name.
        storagePrefs = activity.getSharedPreferences("storage", Context.MODE_APPEND);
        // Must run last: its callbacks use listAdapter, dbHelper, activity and storagePrefs, which
        // are all assigned above.
        loadStorageList();

        return storageView;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // Position 0 adds a service and needs a network connection. Without one, only a toast is
        // shown.
        if (position == 0) {
            if (ConnectionUtil.isNetworkAvailable(activity)) {
                final String[] items = {"Dropbox", "OneDrive"};
                // On Wi-Fi the service picker opens at once. On any other connection a warning
                // dialog comes first, and the same picker opens only after "Yes".
                if (ConnectionUtil.isWifiConnected(activity)) {
                    new AlertDialog.Builder(activity)
                            .setTitle("Choose Cloud Service")
                            .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The which index follows the items array: 0 is Dropbox and 1
                                    // is OneDrive.
                                    switch (which) {
                                        case 0:
                                            startDropboxLogin();
                                            break;
                                        case 1:
                                            connectOneDrive();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            })
                            .setCancelable(true)
                            .show();
                } else {
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.cloud_storage_warning)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new AlertDialog.Builder(activity)
                                            .setTitle("Choose Cloud Service")
                                            .setItems(items, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    switch (which) {
                                                        case 0:
                                                            startDropboxLogin();
                                                            break;
                                                        case 1:
                                                            connectOneDrive();
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                            })
                                            .setCancelable(true)
                                            .show();
                                }
                            })
                            .setNegativeButton("", null)
                            .show();
                }

            } else {
                Toast.makeText(activity, R.string.storage_noconnection, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Type 1 marks a Dropbox row and type 2 a OneDrive row. Any other type does nothing on
            // click.
            StorageService item = storageItems.get(position - 1);
            switch (item.getType()) {
                case 1:
                    startActivity(new Intent(getActivity(), FilesActivity.class));
                    break;
                case 2:
                    showOneDriveFile();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Acts as a toggle on dropboxAuthPending. When nothing is pending it starts the OAuth flow and
     * sets the flag, unless a token is already stored, since only one "access-token" value is
     * kept. A call while a request is pending only clears the flag, so the next choice starts a
     * fresh flow.
     */
    private void startDropboxLogin() {
        if (!dropboxAuthPending) {
            if (isDropboxLinked()) {
                Toast.makeText(getActivity(), R.string.storage_add_error, Toast.LENGTH_SHORT).show();
            } else {
                Auth.startOAuth2Authentication(getActivity(), getString(R.string.dropbox_app_key));
                dropboxAuthPending = true;
            }
        } else {
            dropboxAuthPending = false;
        }
    }

    /**
     * getOneDriveClient serves only as a check. Sign-in starts only when it throws
     * UnsupportedOperationException, and a OneDrive row is added only on that sign-in's success.
     * If the call returns normally, nothing is added.
     */
    private void connectOneDrive() {
        KKFileManagerApplication application = (KKFileManagerApplication) getActivity().getApplication();
        OneDriveAuthCallback callback = new OneDriveAuthCallback(getActivity()) {
            @Override
            public void success(Void result) {
                onAuthSuccess(result);
            }
            // Appends a type 2 row with fixed name and usage text and an empty account string.
            public void onAuthSuccess(Void v) {
                StorageService OneDriveItem = new StorageService("Your OneDrive", "Welcome to use", 2, "");
                storageItems.add(OneDriveItem);
                listAdapter.notifyDataSetChanged();
            }
        };

        try {
            application.getOneDriveClient();
        } catch (UnsupportedOperationException e) {
            application.signIn(getActivity(), callback);
        }
    }

    /**
     * Unlike connectOneDrive, this always calls signIn. The file activity opens only from the
     * success callback, and the toast appears before sign-in begins.
     */
    private void showOneDriveFile() {
        Toast.makeText(getActivity(), R.string.open_one_drive, Toast.LENGTH_LONG).show();
        KKFileManagerApplication application = (KKFileManagerApplication) getActivity().getApplication();
        OneDriveAuthCallback callback = new OneDriveAuthCallback(getActivity()) {
            @Override
            public void success(Void result) {
                onAuthSuccess(result);
            }
            public void onAuthSuccess(Void v) {
                Intent newIntent = new Intent(getActivity(), OneDriveFileActivity.class);
                startActivity(newIntent);
            }
        };
        application.signIn(getActivity(), callback);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // The add row at position 0 cannot be deleted. Returning true for every position consumes
        // the long press, so no click follows it.
        if (position > 0) {
            AlertDialog deleteAlert = new AlertDialog.Builder(activity)
                    .setTitle(R.string.delete_confirm_message)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The index is read from the final position only when the user
                            // confirms, so it refers to the list as it stands at that moment.
                            StorageService item = storageItems.get(position - 1);
                            switch (item.getType()) {
                                case 1:
                                    // Removes everything that restores a Dropbox row: the table
                                    // row keyed by the item's account, the cached usage pref and
                                    // the whole "dropbox" prefs. Afterwards isDropboxLinked
                                    // returns false and loadStorageList skips Dropbox.
                                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                                    deleteStorageEntry(db, item);
                                    storageItems.remove(item);
                                    storagePrefs.edit().remove("StorageList: DropboxSpaceLeft" + item.getName()).commit();
                                    SharedPreferences prefs = getActivity().getSharedPreferences("dropbox", Context.MODE_PRIVATE);
                                    prefs.edit().clear().commit();
                                    listAdapter.notifyDataSetChanged();
                                    break;
                                case 2:
                                    // Clearing the "com.microsoft.live" prefs removes
                                    // refresh_token, which loadStorageList checks before re-adding
                                    // the OneDrive row.
                                    storageItems.remove(item);
                                    ((KKFileManagerApplication) getActivity().getApplication()).logout();
                                    SharedPreferences livePrefs = getActivity().getSharedPreferences("com.microsoft.live", Context.MODE_PRIVATE);
                                    livePrefs.edit().clear().commit();
                                    listAdapter.notifyDataSetChanged();
                                    break;
                                default:
                                    break;
                            }
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (dropboxAuthPending) {
            SharedPreferences prefs = getActivity().getSharedPreferences("dropbox", Context.MODE_PRIVATE);
            String accessToken = prefs.getString("access-token", null);
            if (accessToken == null) {
                String authToken = Auth.getOAuth2Token();
                if (authToken != null) {
                    prefs.edit().putString("access-token", authToken).commit();
                    startDropboxSession(authToken);
                    dropboxAuthPending = false;
                }
            } else {
                startDropboxSession(accessToken);
                dropboxAuthPending = false;
            }
            dropboxAuthPending = false;
        }
    }

    /**
     * Sets the client's token, persists it through DropboxTokenStore and then loads the account
     * row. This path adds a new row, unlike restoreDropboxSession.
     */
    private void startDropboxSession(String accessToken) {
        DropboxClientHolder.setAccessToken(accessToken);
        DropboxTokenStore.save(getContext(), DropboxClientHolder.getClient());
        loadDropboxAccount();
    }

    /**
     * Two tasks share one StorageService. The account callback sets the name and account and saves
     * the table entry. The usage callback sets the usage and type, caches the usage and appends
     * the item to the list. The code does not order the two callbacks.
     */
    protected void loadDropboxAccount() {
        final StorageService item = new StorageService();
        new DropboxAccountTask(activity, DropboxClientHolder.getClient(), new DropboxAccountTask.AccountCallback() {
            @Override
            public void onAccount(FullAccount account) {
                item.setName(account.getName().getDisplayName());
                item.setAccount("Dropbox" + account.getAccountId());
                if (account.getAccountId() != null || "".equals(account.getAccountId())) {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    // The key is "Dropbox" plus the account id. That is the same string set as the
                    // item's account, which deleteStorageEntry later matches.
                    saveStorageEntry(db, "Dropbox" + account.getAccountId(), account.getName().getDisplayName());
                }
            }

            @Override
            public void onError(Exception error) {
                Log.e(getClass().getName(), "Failed to get account details.", error);
            }
        }).execute();

        new DropboxSpaceUsageTask(activity, DropboxClientHolder.getClient(), new DropboxSpaceUsageTask.SpaceUsageCallback() {
            @Override
            public void onUsage(SpaceUsage spaceUsage) {
                // The usage string is the formatted used size, a slash, then the formatted
                // individual allocation.
                item.setUsage(FileAssistantUtil.formatFileSize(spaceUsage.getUsed()) + "/" + FileAssistantUtil.formatFileSize(spaceUsage.getAllocation().getIndividualValue().getAllocated()));
                item.setType(1);

                // If this callback runs before the account callback has set a name, the usage is
                // not cached, because the pref key depends on the name.
                if ( item.getName() != null && !"".equals(item.getName())) {
                    storagePrefs.edit().putString("StorageList: DropboxSpaceLeft" + item.getName(), item.getUsage()).commit();
                }

                storageItems.add(item);
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Exception error) {
                Log.e(getClass().getName(), "Failed to get account usage.", error);
            }
        }).execute();
    }

    /**
     * Checks only whether a token string is stored, not whether Dropbox still accepts it.
     */
    protected boolean isDropboxLinked() {
        SharedPreferences prefs = getActivity().getSharedPreferences("dropbox", Context.MODE_PRIVATE);
        return prefs.getString("access-token", null) != null;
    }


    /**
     * Mirrors loadDropboxAccount but only refreshes the cached usage pref. Its item is never added
     * to the list or the table, because at startup the row comes from DropboxEntryLoader. apply
     * writes the pref in the background, where commit writes synchronously.
     */
    private void refreshDropboxAccount() {
        final StorageService item = new StorageService();
        new DropboxAccountTask(activity, DropboxClientHolder.getClient(), new DropboxAccountTask.AccountCallback() {
            @Override
            public void onAccount(FullAccount account) {
                item.setName(account.getName().getDisplayName());
                item.setAccount("Dropbox" + account.getAccountId());
            }

            @Override
            public void onError(Exception error) {
                Log.e(getClass().getName(), "Failed to get account details.", error);
            }
        }).execute();

        new DropboxSpaceUsageTask(activity, DropboxClientHolder.getClient(), new DropboxSpaceUsageTask.SpaceUsageCallback() {
            @Override
            public void onUsage(SpaceUsage spaceUsage) {
                item.setUsage(FileAssistantUtil.formatFileSize(spaceUsage.getUsed()) + "/" + FileAssistantUtil.formatFileSize(spaceUsage.getAllocation().getIndividualValue().getAllocated()));
                item.setType(1);

                if (item.getName() != null && !"".equals(item.getName())) {
                    storagePrefs.edit().putString("StorageList: DropboxSpaceLeft" + item.getName(), item.getUsage()).apply();
                }
            }

            @Override
            public void onError(Exception error) {
                Log.e(getClass().getName(), "Failed to get account usage.", error);
            }
        }).execute();
    }

    /**
     * Used at startup with the stored token. It prepares the shared client and refreshes the
     * cached usage without adding a row.
     */
    private void restoreDropboxSession(String accessToken) {
        DropboxClientHolder.setAccessToken(accessToken);
        DropboxTokenStore.save(getContext(), DropboxClientHolder.getClient());
        refreshDropboxAccount();
    }

    /**
     * Dropbox contributes at most one row per loader callback, and only while a token is stored.
     * OneDrive contributes one row when a refresh_token exists.
     */
    private void loadStorageList() {
        // Final so the loader callback can add to it. Each callback adds its list, and
        // buildStorageItem keeps only the last list the set's iterator yields.
        final Set<ArrayList<String>> accountList = new HashSet<>();
        SharedPreferences prefs = getActivity().getSharedPreferences("dropbox", Context.MODE_PRIVATE);
        String accessTokenBox =prefs.getString("access-token", null);
        if (accessTokenBox != null) {
            restoreDropboxSession(accessTokenBox);
            new DropboxEntryLoader(activity, new DropboxEntryLoader.EntryListCallback() {
                @Override
                public void onEntries(ArrayList<String> list) {
                    accountList.add(list);
                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                    Map<String, String> entriesMap = queryDropboxEntries(db);
                    Log.d("StorageFragment", "StorageList:" + storageItems.size());
                    // A null map means the table has no matching Dropbox entry, so no row is added
                    // even though usage strings arrived.
                    if (entriesMap != null) {
                        StorageService item = buildStorageItem(accountList, entriesMap);
                        storageItems.add(item);
                        listAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(Exception error) {
                    Log.e(getClass().getName(), "Failed to get initStorageList.", error);
                }
            }).execute();
        }

        SharedPreferences livePrefs = getActivity().getSharedPreferences("com.microsoft.live", Context.MODE_PRIVATE);
        String refreshToken = livePrefs.getString("refresh_token", null);
        Log.d("StorageFragment", "Refresh_token present: " + (refreshToken != null));
        if (refreshToken != null) {
            // This adds through the adapter rather than through storageItems directly, unlike the
            // other paths.
            listAdapter.add(new StorageService("Your OneDrive", "Welcome to use", 2, ""));
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Closes the handle after the single statement, so each caller fetches a fresh database from
     * dbHelper.
     */
    private void saveStorageEntry(SQLiteDatabase db, String account, String accountName) {
        db.execSQL("replace into storage values(?,?)", new String[]{account, accountName});
        db.close();
    }

    private Map<String, String> queryDropboxEntries(SQLiteDatabase db) {
        // SQLite LIKE ignores ASCII case by default, so "%dropbox%" matches keys stored with the
        // "Dropbox" prefix.
        Cursor cursor = db.rawQuery("select * from storage where service like ?", new String[]{"%dropbox%"});
        Map<String, String> entriesMap = cursorToMap(cursor);
        cursor.close();
        db.close();
        return entriesMap;
    }

    /**
     * Column 0 becomes the key and column 1 the value, and a repeated key keeps its last value. An
     * empty cursor returns null rather than an empty map. The caller closes the cursor.
     */
    private Map<String, String> cursorToMap(Cursor cursor) {
        Map<String, String> entriesMap = new HashMap<>();
        Log.d("StorageFragment", "cursor: " + Integer.toString(cursor.getCount()));
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                entriesMap.put(cursor.getString(0), cursor.getString(1));
            }
            return entriesMap;
        }
        return null;
    }

    /**
     * Keeps only the last list the iterator yields from accountSet, then pairs its usage strings
     * by index with the keys and values of accountMap. The keys and values are collected in the
     * same loop, so accountKeys and accountNames stay aligned. accountMap must hold at least as
     * many entries as accountList, and since every pass overwrites the same object, the last index
     * wins.
     */
    public StorageService buildStorageItem(Set<ArrayList<String>> accountSet, Map<String, String> accountMap) {
        Iterator itr = accountSet.iterator();
        ArrayList<String> accountList = new ArrayList<>();
        while (itr.hasNext()) {
            accountList = (ArrayList<String>) itr.next();
        }
        ArrayList<String> accountKeys = new ArrayList<>();
        ArrayList<String> accountNames = new ArrayList<>();
        // Keys and names follow the map's iteration order. For example, with one entry ("Dropbox"
        // plus an id, a display name) and a loader list ["1 GB/2 GB"], index 0 yields that name,
        // that usage, that key and type 1. An empty accountList returns an item with no fields
        // set.
        for (Map.Entry<String, String> entry: accountMap.entrySet()) {
            Log.d("StorageFragment", entry.getKey().toString());
            accountKeys.add(entry.getKey().toString());
            accountNames.add(entry.getValue().toString());
        }

        StorageService storageFile=new StorageService();
        for (int i=0;i<accountList.size();i++){
            storageFile.setName(accountNames.get(i));
            storageFile.setUsage(accountList.get(i));
            storageFile.setAccount(accountKeys.get(i));
            storageFile.setType(1);
        }
        return storageFile;
    }



    /**
     * Deletes by exact match on the item's account string. A row built by buildStorageItem takes
     * it from the table key, and a freshly linked row takes it from setAccount.
     */
    private void deleteStorageEntry(SQLiteDatabase db, StorageService item) {
        db.execSQL("DELETE FROM storage where service=?", new String[]{item.getAccount()});
        db.close();
    }

    /**
     * Because the flag is static, clearing it here stops a pending state from carrying over into
     * another instance of this fragment.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dropboxAuthPending = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This repeats the reset for the case where the fragment itself is destroyed.
        dropboxAuthPending = false;
    }
}
