/*
 * Reads the device's phone contacts and SIM contacts, uploads them in encrypted form, and lists
 * the users that come back, either as friend candidates or as game-invite targets. onInitRequest
 * starts ContactsUploadTask. Its background step calls encodeContacts, which fills the shared
 * contacts array through addContact, writes the Base64 ciphertext to addressBook.txt in app
 * storage, and passes that file's path to ApiClient.findFriendsByAvatar. On success, the
 * isGameInvite flag read in onInitData picks FriendListAdapter2 for invites, or FriendListAdapter
 * with this fragment as its click listener. onFragmentResult redraws whichever adapter is in use
 * when a child screen reports sendResultTag 1.
 */
package com.evdavan.sdk.ui.friend;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.Friend;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.ui.StandardResultTask;
import com.evdavan.sdk.util.CryptoUtils;
import com.evdavan.sdk.util.ViewInjector;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressBookFragment extends BaseFragment2 implements FriendListAdapter.OnAddFriendClickListener {

    /**
     * Column order matters: encodeContacts reads index 0 as the name and index 1 as the number,
     * and it never reads the photo and contact id columns.
     */
    private static final String[] CONTACT_PROJECTION = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER,
            Phone.PHOTO_ID, Phone.CONTACT_ID };
    @Binding(name = "list", description = "id")
    private ListView listView;
    @Binding(name = "no_content_layout", description = "id")
    private RelativeLayout noContentLayout;
    @Binding(name = "addfriend_from_other", description = "id")
    private Button addFromOtherButton;
    
    /**
     * onSuccess creates only one of these two adapters, chosen by isGameInvite; the other stays
     * null.
     */
    private FriendListAdapter selectAdapter;
    private FriendListAdapter2 friendListAdapter;
    
    private Boolean isGameInvite = false;

    /**
     * encodeContacts and addContact append to this array, one {number: name} object per number.
     * uploadContacts checks its length to decide whether to call the server. Nothing here clears
     * it between runs.
     */
    private JSONArray contacts = new JSONArray();
    /**
     * Holds contacts under the key "contacts"; its string form is the text that gets encrypted.
     */
    private JSONObject contactsPayload = new JSONObject();

    @Override
    public void onFriendClicked(Friend friend) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("friend", friend);
        // This callback can only fire in add-friend mode, because onSuccess registers this
        // fragment with FriendListAdapter only when isGameInvite is false.
        switchFragment(SendFriendRequestFragment.class, bundle);
    }

    @Override
    protected void onInitTitle(boolean hasRight) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_addfriend_from_addressbook"));

    }

    @Override
    protected View onInitView(View view) {
        View contentView = mActivity.getLayoutInflater().inflate(
                getResLayoutId("lib_fragment_addfriend_list"), null);
        ViewInjector.inject(this, contentView);

        addFromOtherButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AddressBookFragment.this.goBack();

            }
        });

        return contentView;
    }

    @Override
    protected void onFragmentResult(Bundle data) {
        super.onFragmentResult(data);
        if (data != null) {
            // The value is -1 when the key is absent; only a value of 1 redraws the list.
            int sendResultTag = data.getInt("sendResultTag", -1);
            if (sendResultTag == 1) {
                // Picks the adapter that onSuccess created for the current mode.
                if (isGameInvite) {
                    friendListAdapter.notifyDataSetChanged();
                } else {
                    selectAdapter.notifyDataSetChanged();
                }
            }
        }
    }
    
    @Override
    protected void onInitData() {
        super.onInitData();
        // With no arguments or an empty bundle, isGameInvite stays false and the add-friend list
        // is used.
        if (null != getArguments() && !getArguments().isEmpty()) {
            isGameInvite = getArguments().getBoolean("isGameInvite", false);
        }
    }

    @Override
    protected void onInitRequest() {
        super.onInitRequest();
        // Constructing the task hides noContentLayout; the task's callbacks decide when it shows
        // again.
        ContactsUploadTask task = new ContactsUploadTask();
        task.execute();
    }

    /* 获取通讯录内容 */
    private String encodeContacts() {
        // Stays null when no contact with a number was found, so uploadContacts then writes no
        // file.
        String local_phone_num = null;
        ContentResolver resolver = mContext.getContentResolver();// 获得ContentResolver对象
        if (resolver != null) {
            // Each row with a non-empty number is added; the cursor is closed only after the loop
            // has read every row.
            Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, CONTACT_PROJECTION, null, null,
                    null);// 查询Phone.CONTENT_URI获取手机联系人

            if (phoneCursor != null) {
                while (phoneCursor.moveToNext()) {
                    // 获得联系人的姓名和电话
                    String username = phoneCursor.getString(0);
                    String phoneNum = phoneCursor.getString(1);
                    if (!TextUtils.isEmpty(phoneNum)) {
                        addContact(phoneNum, username);
                    }
                }
                phoneCursor.close();
            }
        }
        // 获取SIM联系人
        TelephonyManager textomanager = (TelephonyManager) getActivity().getSystemService(
                getActivity().TELEPHONY_SERVICE);
        // SIM contacts are read only when the SIM reports SIM_STATE_READY. They are appended after
        // the phone contacts, so a number stored in both places is added twice.
        if (textomanager != null && textomanager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            // This provider is queried with the same projection as the phone contacts, so columns
            // 0 and 1 are again read as name and number.
            Uri uri_sim = Uri.parse("content://icc/adn");
            Cursor phoneCursor_sim = mContext.getContentResolver().query(uri_sim, CONTACT_PROJECTION, null, null,
                    null);
            if (null != phoneCursor_sim) {
                while (phoneCursor_sim.moveToNext()) {
                    String username = phoneCursor_sim.getString(0);
                    String phoneNum = phoneCursor_sim.getString(1);
                    if (!TextUtils.isEmpty(phoneNum)) {
                        addContact(phoneNum, username);
                    }
                }
                phoneCursor_sim.close();
            }
        }
        // Builds and encrypts a payload only when at least one contact was collected.
        if (contacts.length() != 0) {
            try {
                contactsPayload.put("contacts", contacts);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 用appKey的末16位加密
            String appKey = SdkCore.getInstance().getAppKey(mContext);
            // This runs on ContactsUploadTask's background thread, and an IllegalArgumentException
            // is not caught by the IOException handler in uploadContacts.
            if (TextUtils.isEmpty(appKey) || appKey.length() < 16) {
                throw new IllegalArgumentException("appKey is null or length < 16");
            }
            // The key is the last 16 characters of appKey; for a 20-character appKey this is
            // substring(4, 20).
            String key = appKey.substring(appKey.length() - 16, appKey.length());

            // NO_WRAP keeps the Base64 text on a single line, which is what gets written to
            // addressBook.txt.
            local_phone_num = Base64.encodeToString(
                    CryptoUtils.encrypt(contactsPayload.toString(), key), Base64.NO_WRAP);

        }
        return local_phone_num;
    }

    /* 添加通讯录电话 */
    private void addContact(String phoneNum, String username) {
        // A missing name becomes "", so each entry still has a string value.
        if (TextUtils.isEmpty(username)) {
            username = "";
        }
        String phone = phoneNum;
        if (phone != null && phone.length() != 0) {
            // Example: "17951 138-0000-0000" loses its dashes and its space to become
            // "1795113800000000", and then the five-character prefix is cut, leaving
            // "13800000000".
            phone = phoneNum.replaceAll("-", "");
            phone = phone.replaceAll(" ", "");
            // 去掉IP拨号前缀
            if (!phone.startsWith("+86")) {
                if (phone.startsWith("17951")) {
                    phone = phone.substring(5, phone.length());
                } else if (phone.startsWith("12593")) {
                    phone = phone.substring(5, phone.length());
                } else if (phone.startsWith("17911")) {
                    phone = phone.substring(5, phone.length());
                } else if (phone.startsWith("17900")) {
                    phone = phone.substring(5, phone.length());
                }
            }
        } else {
            phone = null;
        }
        JSONObject contact = new JSONObject();
        try {
            // Each contact is its own single-key object, with the cleaned number as the key and
            // the name as the value.
            contact.put(phone, username);
            contacts.put(contact);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /* 通讯录上传 */
    private final class ContactsUploadTask extends StandardResultTask {

        /**
         * Runs on the UI thread from onInitRequest; the message resource and the activity go to
         * StandardResultTask.
         */
        public ContactsUploadTask() {
            super(getActivity(), getResString("lib_addfriend_from_addressbook_uploading"));
            noContentLayout.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Object doInBackground(Object... params) {
            return uploadContacts();
        }

        private StandardBaseResult<?> uploadContacts() {
            try {
                // Runs the whole contacts scan and encryption off the UI thread, because
                // doInBackground calls this method.
                String phone = AddressBookFragment.this.encodeContacts();
                if (!TextUtils.isEmpty(phone)) {
                    FileOutputStream fins = null;
                    BufferedOutputStream bin = null;
                    try {
                        // Mode 0 opens addressBook.txt as a private file in app storage and
                        // replaces any earlier content.
                        fins = getActivity().openFileOutput("addressBook.txt", 0);
                        bin = new BufferedOutputStream(fins);
                        bin.write(phone.getBytes());
                        bin.flush();
                    } finally {
                        // If openFileOutput throws, both streams are still null here.
                        if (bin != null) {
                            // Closing bin also closes fins, so the later fins.close() finds that
                            // stream already closed.
                            bin.close();
                        }
                        if (fins != null) {
                            fins.close();
                        }
                    }
                }
            } catch (IOException e) {
                // A write failure is only logged, and the request below still runs.
                e.printStackTrace();
            }
            ApiClient apiClient = new ApiClient(getActivity());
            Account account = mCorePlatform.getAccount(mContext);
            StandardBaseResult<ArrayList<Friend>> result;
            // When nothing was collected, no server call is made, and a result with code -2 and
            // the message "address book is empty" is returned instead.
            if (contacts.length() == 0) {
                result = new StandardBaseResult<ArrayList<Friend>>();
                result.setCode(-2);
                result.setMessage("通讯录为空！");
            } else {
                // ApiClient receives the absolute path of the file written above rather than the
                // encrypted text itself.
                result = apiClient.findFriendsByAvatar(account, getActivity().getFileStreamPath("addressBook.txt").toString());
            }
            return result;
        }

        @Override
        protected void onSuccess(StandardBaseResult<?> result) {
            super.onSuccess(result);
            // Unchecked cast: both branches of uploadContacts produce a StandardBaseResult typed
            // with ArrayList<Friend>.
            ArrayList<Friend> friends = (ArrayList<Friend>) result.getResult();
            if (friends != null && !friends.isEmpty()) {
                noContentLayout.setVisibility(View.INVISIBLE);
                if (isGameInvite) {
                    friendListAdapter = new FriendListAdapter2(getActivity(), friends);
                    // The adapter is also the scroll listener; FriendListAdapter2 uses this to
                    // track whether the list is at rest for avatar loading.
                    listView.setOnScrollListener(friendListAdapter);
                    listView.setAdapter(friendListAdapter);
                } else {
                    selectAdapter = new FriendListAdapter(getActivity(), friends);
                    selectAdapter.setOnAddFriendClickListener(AddressBookFragment.this);
                    listView.setOnScrollListener(selectAdapter);
                    listView.setAdapter(selectAdapter);
                }
            } else {
                // A null or empty list shows the empty view.
                noContentLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onFailure(StandardBaseResult<?> result) {
            super.onFailure(result);
            noContentLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onDialogCancel() {
            super.onDialogCancel();
            noContentLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected boolean checkNetwork() {
            boolean isNetWorkAvailable = super.checkNetwork();
            if (isNetWorkAvailable) {
                // Shows the empty view when the network is available and returns the base check's
                // result unchanged.
                noContentLayout.setVisibility(View.VISIBLE);
            }

            return isNetWorkAvailable;
        }
    }

}
