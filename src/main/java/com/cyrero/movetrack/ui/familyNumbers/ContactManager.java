/*
 * Keeps each kid's family-number list in an in-memory cache keyed by kid id, and keeps that cache
 * in step with the server and a local content provider. refreshContacts fills the cache from the
 * server or, within 30 seconds of the last fetch, from the provider; server results are then
 * written back to the provider. The update, set, delete and admin-transfer calls all address an
 * entry by its index in the cached list, send the change to the server, and change the cached
 * entry only in the success callback. A cache entry must exist for the kid, normally from
 * refreshContacts, before those calls can do anything but fail.
 */
package com.cyrero.movetrack.ui.familyNumbers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.dataservice.DataRefreshable;
import com.cyrero.movetrack.dataservice.InfoProviderContract;
import com.cyrero.movetrack.dataservice.KidDataManager;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.BaseCallback;
import com.cyrero.movetrack.httpservice.requestBody.SetContactRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.TransferAdminRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.UpdateContactsRequestBody;
import com.cyrero.movetrack.httpservice.responseBody.BaseResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetContactListResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit.client.Response;

public class ContactManager {
    private Context context;
    /**
     * Per-kid lists read by every mutation method by index; filled only by refreshContacts' server
     * callback and by loadContactsFromDb.
     */
    private Map<String,ContactGroup> contactsByKid = new HashMap<>();
    /**
     * Created lazily by getInstance; the constructor is public, so any instance made directly has
     * its own, separate cache.
     */
    private static ContactManager instance;
    public ContactManager(Context context){
        this.context = context;
    }

    /**
     * Replaces the provider rows for one kid with the cached list: all rows matching the kid are
     * deleted, then one row is inserted per contact in list order. When the group is missing or
     * empty nothing is touched, so an empty server list leaves the earlier rows in place. The
     * profile fields are not among the stored columns.
     */
    private  void syncContactsToProvider(String kidId){
        ContactGroup contactGroup = contactsByKid.get(kidId);
        if(contactGroup != null &&  contactGroup.contacts.size()!= 0){
            //delete this kidid contacts
            ContentResolver cr = KidsWatchApp.getInstance().getContentResolver();
            final String clause = "kid_id=?";
            final String[] whereArgs = new String[]{kidId};
            cr.delete(InfoProviderContract.ContactColumns.CONTENT_URI,clause, whereArgs);
            //add new contacts
            for (FamilyNumber contact:contactGroup.contacts){
                ContentValues values = new ContentValues();
                values.put("kid_id", kidId); // kidid
                values.put("phone", contact.getPhone()); // phone
                values.put("relationship", contact.getRelationship()); // relationship
                values.put("user_id", contact.getUserId()); // user id
                values.put("username", contact.getUsername()); // user name
                cr.insert(InfoProviderContract.ContactColumns.CONTENT_URI, values);
            }

        }
    }

    /**
     * Uses the application context, so the singleton does not hold on to an activity.
     */
    public    static ContactManager getInstance(){
         if(instance == null)
         {
             instance = new ContactManager( KidsWatchApp.getInstance().getApplicationContext());
         }
        return   instance;

    }

    /**
     * Success ends with onSuccess. Errors and onFinished call onFailure, and so
     * does an unknown kid or an out-of-range position.
     */
    public  void  transferAdmin(String kidId, final int  position, final String tag, final DataRefreshable callback){
        final  ContactGroup contactGroup = contactsByKid.get(kidId);
        // Position is checked only against the list size, so it must come from the same cached
        // list the caller is showing.
        if(contactGroup == null || position >= contactGroup.contacts.size()){
            if(callback != null){callback.onFailure();}
            return;
        }
        final FamilyNumber fn = contactGroup.contacts.get(position);
        // Only type 1 entries, which refreshContacts gives to later entries that have a user id,
        // go on; for any other type the method returns without a callback.
        if(fn.getType() != 1){
            //cannot transfer to watch family number.
            return;
        }
        // The request uses the current kid from KidDataManager, not the kidId argument, while the
        // cache update below uses kidId.
        TransferAdminRequestBody requestBody = new TransferAdminRequestBody(KidDataManager.getInstance().getCurrentKidId(),
                fn.getUserId(), KidsWatchApp.getInstance().getAccessToken());
        ApiClient.getApi().transferAdmin(requestBody, new BaseCallback<BaseResponse>(context,tag) {
            @Override
            public void onDataReceived(BaseResponse data) {
                // The new admin becomes type 0 and the old first entry type 1, then the two swap
                // places so the admin stays at index 0. Example with position 2: [A(0), B(1),
                // C(1)] becomes [C(0), B(1), A(1)].
                fn.setType(0);
                FamilyNumber first = contactGroup.contacts.get(0);
                first.setType(1);
                Collections.swap(contactGroup.contacts,0,position);
                if(callback != null){callback.onSuccess();}
            }

            @Override
            public void handleErrorCode(int errorCode, Response response) {
                super.handleErrorCode(errorCode,response);
                if(callback != null){callback.onFailure();}
            }

            @Override
            public void onFinished() {
               if(callback != null){callback.onFailure();}
            }
        } );

    }

    /**
     * With immediate false, a fetch happens only when 30 seconds have passed since the stored
     * refresh time or when neither the cache nor the provider has a list for the kid; otherwise
     * onSuccess is called at once with the cached data.
     */
    public void  refreshContacts(final String kidId, String tag, boolean immediate,final DataRefreshable callback)
    {
        Date now = new Date();
        SharedPreferences sharedPreferences = KidsWatchApp.getInstance().getSharedPreferences("refresh_time",  Context.MODE_PRIVATE);
        // Default 0 means a kid never fetched always passes the time test below, since the current
        // time is far beyond 30000 ms.
        long lastTime = sharedPreferences.getLong(kidId,0);
        final ContactGroup cachedGroup = contactsByKid.get(kidId);
        // Example: lastTime 1,000,000 ms and now 1,020,000 ms gives 1,020,000 >= 1,030,000, false,
        // so the cache or provider is used.
        boolean refreshFromServer = immediate || now.getTime() >=  lastTime + 30 * 1000;
        if(!refreshFromServer){
            if(cachedGroup == null)
            {
                // The return value is not used; whether the provider had rows is judged by whether
                // a group was put into the map.
                loadContactsFromDb(kidId);
                ContactGroup addedContactGroup = contactsByKid.get(kidId);
                if(addedContactGroup == null)
                {
                    refreshFromServer = true;
                }
            }
        }

        if(refreshFromServer) {
            // The server is asked for the current kid's list, while the result is stored under the
            // kidId argument.
            String currentKidId = KidDataManager.getInstance().getCurrentKidId();
            ApiClient.getApi().getContactList(currentKidId, new BaseCallback<GetContactListResponse>(context, tag) {
                @Override
                public void onDataReceived(GetContactListResponse data) {

                    // The existing group object is kept and cleared rather than replaced, so
                    // groups captured by requests still in progress see the new list.
                    ContactGroup contactGroup = contactsByKid.get(kidId);
                    if (contactGroup == null) {
                        contactGroup = new ContactGroup();
                        contactsByKid.put(kidId, contactGroup);
                    }
                    //update refresh time
                    long refreshTime = new Date().getTime();
                    KidsWatchApp.getInstance().getSharedPreferences("refresh_time", Context.MODE_PRIVATE).edit().putLong(kidId,refreshTime).apply();
                    // The list is rebuilt from the response, and the refresh time above is stored
                    // before the list is parsed. The first item always becomes type 0. Later items
                    // with a user id become type 1, those with no user id type 2, so the cache
                    // holds the whole list that updateContact and deleteContact send back.
                    contactGroup.contacts.clear();
                    int count = 0;
                    for (GetContactListResponse.ContactListItem item : data.contacts) {
                        FamilyNumber familyNumber = new FamilyNumber(item);
                        if (count == 0) {
                            familyNumber.setType(0);
                            contactGroup.contacts.add(familyNumber);
                        } else {
                            if (TextUtils.isEmpty(familyNumber.getUserId())) {
                                familyNumber.setType(2);
                            } else {
                                familyNumber.setType(1);
                            }
                            contactGroup.contacts.add(familyNumber);
                        }

                        count++;
                    }
                    // Written to the provider only after the whole list is parsed, so provider
                    // rows follow the same order and types.
                    syncContactsToProvider(kidId);
                    if(callback != null)callback.onSuccess();
                }

                @Override
                public void handleErrorCode(int errorCode, Response response) {
                    super.handleErrorCode(errorCode, response);
                    if(callback != null)callback.onFailure();

                }

                @Override
                public void onFinished() {
                    if(callback != null)callback.onFailure();
                }
            });
        }
        else{
            // Reached only when the cache or provider already supplied the list.
            if(callback!=null ){
                callback.onSuccess();
            }

        }
    }


    /**
     * The server takes the whole list, so every cached entry is sent back in order with edited put
     * at the given index.
     */
    public void updateContact(String kidId, final int position, final FamilyNumber edited ,String tag, final DataRefreshable callback)
    {
        final  ContactGroup contactGroup = contactsByKid.get(kidId);
        if(contactGroup == null || position >= contactGroup.contacts.size()){
            if(callback!=null) callback.onFailure();
            return;
        }

        //build the full contact list with the edited entry in place
        int count = 0;
        // Each item keeps its index, so the server sees the same slot order that positions refer
        // to.
        ArrayList<GetContactListResponse.ContactListItem> items = new ArrayList<>();
        for( FamilyNumber fn:contactGroup.contacts){
            if(count != position){
                GetContactListResponse.ContactListItem item = new GetContactListResponse.ContactListItem();
                item.user_id = fn.getUserId();
                item.username = fn.getUsername();
                item.phone = fn.getPhone();
                item.relationship = fn.getRelationship();
                item.profile =  fn.getProfile();
                items.add(item);
            }
            else{
                GetContactListResponse.ContactListItem item = new GetContactListResponse.ContactListItem();
                item.user_id = edited.getUserId();
                item.username = edited.getUsername();
                item.phone = edited.getPhone();
                item.relationship = edited.getRelationship();
                item.profile =edited.getProfile();
                items.add(item);
            }
            count ++;
        };
        //send update message to backend
        UpdateContactsRequestBody requestBody = new UpdateContactsRequestBody(kidId, items, KidsWatchApp.getInstance().getAccessToken());
        // The response carries no list, so only the cached entry at the position is changed on
        // success.
        ApiClient.getApi().updateContacts(requestBody, new BaseCallback<BaseResponse>(context,tag) {
            @Override
            public void onDataReceived(BaseResponse data) {
                FamilyNumber cached = contactGroup.contacts.get(position);
                // An entry that was empty (type 2) now holds a contact, so it becomes type 1; user
                // id and username are not copied from edited.
                if(cached.getType() == 2)cached.setType(1);
                cached.setRelationship(edited.getRelationship());
                cached.setPhone(edited.getPhone());
                cached.setProfile(edited.getProfile());
                cached.setProfileUrl(edited.getProfileUrl());
                if(callback != null)callback.onSuccess();
            }

            @Override
            public void handleErrorCode(int errorCode, Response response) {
                // Error code 7 names the bad field in lastResponse; relationship and phone get
                // their own messages and every other error goes to the base handling.
                if(errorCode == 7 && lastResponse.getErrorField().equals("relationship")){
                    CommonUtil.showShortToast(context,context.getString(R.string.inputAgainPleaseRelationship));
                }
                else if(errorCode == 7 && lastResponse.getErrorField().equals("phone")){
                    CommonUtil.showShortToast(context,context.getString(R.string.invalidPhone));
                }
                else{
                    super.handleErrorCode(errorCode,response);
                }
                if(callback != null)callback.onFailure();
            }

            @Override
            public void onFinished() {
                if(callback != null)callback.onFailure();
            }
        } );

    }

    /**
     * Unlike updateContact, only the edited fields are sent, for the current kid from
     * KidDataManager rather than kidId.
     */
    public void  setContact(String kidId, final int  position, final FamilyNumber edited,String tag, final DataRefreshable callback)
    {
        final  ContactGroup contactGroup = contactsByKid.get(kidId);
        if(contactGroup == null || position >= contactGroup.contacts.size() || edited == null){
            if(callback!=null) callback.onFailure();
            return;
        }

        SetContactRequestBody requestBody = new SetContactRequestBody(KidDataManager.getInstance().getCurrentKidId(),
                edited.getPhone(),edited.getRelationship(),KidsWatchApp.getInstance().getAccessToken(),edited.getProfile());
        ApiClient.getApi().setContacts(requestBody, new BaseCallback<BaseResponse>(context,tag) {
            @Override
            public void onDataReceived(BaseResponse data) {
                // All fields of the local entry, including type and user id, are copied from edited
                // once the server accepts it.
                FamilyNumber cached = contactGroup.contacts.get(position);
                // Position was already checked against the list size before the request, so the
                // entry read here is the one the caller chose unless the list changed meanwhile.
                if(cached != null)
                {
                    cached.setRelationship(edited.getRelationship());
                    cached.setType(edited.getType());
                    cached.setUserId(edited.getUserId());
                    cached.setUsername(edited.getUsername());
                    cached.setPhone(edited.getPhone());
                    cached.setProfile(edited.getProfile());
                    cached.setProfileUrl(edited.getProfileUrl());
                }
                if(callback != null)callback.onSuccess();
            }

            @Override
            public void handleErrorCode(int errorCode, Response response) {
                // Same split as in updateContact, but the relationship message is a different
                // string resource.
                if(errorCode == 7 && lastResponse.getErrorField().equals("relationship")){
                    CommonUtil.showShortToast(context,context.getString(R.string.inputAgainPleaseRelationshipToSetting));
                }
                else if(errorCode == 7 && lastResponse.getErrorField().equals("phone")){
                    CommonUtil.showShortToast(context,context.getString(R.string.invalidPhone));
                }
                else
                {
                    super.handleErrorCode(errorCode,response);
                }
                if(callback != null)callback.onFailure();
            }

            @Override
            public void onFinished() {
                if(callback != null)callback.onFailure();
            }
        } );
    }

    /**
     * The whole list is sent with the chosen slot blanked, so the list length and the positions of
     * the other entries stay the same on the server.
     */
    public void  deleteContact(String kidId, final  int position,String tag, final DataRefreshable callback)
    {
        final  ContactGroup contactGroup = contactsByKid.get(kidId);
        if(contactGroup == null || position >= contactGroup.contacts.size()){
            if(callback != null){callback.onFailure();}
            return;
        }
        //the deleted entry is sent as an empty slot
        int count = 0;
        ArrayList<GetContactListResponse.ContactListItem> items = new ArrayList<>();
        for( FamilyNumber fn:contactGroup.contacts){
            if(count != position){
                GetContactListResponse.ContactListItem item = new GetContactListResponse.ContactListItem();
                item.user_id = fn.getUserId();
                item.username = fn.getUsername();
                item.phone = fn.getPhone();
                item.relationship = fn.getRelationship();
                item.profile =  fn.getProfile();
                items.add(item);
            }
            else{
                // Example: deleting position 1 of [A, B, C] sends [A, empty, C].
                GetContactListResponse.ContactListItem item = new GetContactListResponse.ContactListItem();
                item.user_id = "";
                item.username = "";
                item.phone = "";
                item.relationship = "";
                item.profile = "";
                items.add(item);
            }
            count ++;
        };

        UpdateContactsRequestBody requestBody = new UpdateContactsRequestBody(kidId, items, KidsWatchApp.getInstance().getAccessToken());
        ApiClient.getApi().updateContacts(requestBody, new BaseCallback<BaseResponse>(context,tag) {
            @Override
            public void onDataReceived(BaseResponse data) {
                // The cached entry is reset in place rather than removed, so indices held by the
                // UI stay valid.
                FamilyNumber familyNumber = contactGroup.contacts.get(position);
                familyNumber.reset();
                if(callback != null)callback.onSuccess();
            }

            @Override
            public void handleErrorCode(int errorCode, Response response) {
                super.handleErrorCode(errorCode,response);
                if(callback != null)callback.onFailure();
            }

            @Override
            public void onFinished() {
                if(callback != null)callback.onFailure();
            }
        } );
    }



    /**
     * Non-static inner class, so each group holds a reference to its ContactManager.
     */
    public class ContactGroup{
        public ArrayList<FamilyNumber> contacts = new ArrayList<>();
    }

    /**
     * Builds the kid's cached list from the provider in _id order and returns false only when the
     * query gives no cursor; an empty result still returns true but adds no group to the map.
     */
    private boolean loadContactsFromDb(String kidID)
    {
        ContentResolver contentResolver = KidsWatchApp.getInstance().getContentResolver();
        // The kid id is appended to the content URI as a path segment instead of being passed as a
        // selection, unlike the delete in syncContactsToProvider.
        Cursor cursor = contentResolver.query(
                Uri.withAppendedPath(InfoProviderContract.ContactColumns.CONTENT_URI,kidID),
                null,
                null,
                null,
                "_id asc"
        );
        if(cursor != null)
        {
            if(cursor.getCount() > 0)
            {
                // An existing group is cleared and refilled instead of being replaced, matching
                // the server path.
                ContactGroup contactGroup = contactsByKid.get(kidID);
                if(contactGroup == null)
                {
                    contactGroup = new ContactGroup();
                    contactsByKid.put(kidID, contactGroup);

                }else if(contactGroup.contacts.size() > 0 )
                {
                    contactGroup.contacts.clear();
                }
                cursor.moveToFirst();
                int index = 0;
                do{
                    FamilyNumber fn = new FamilyNumber();
                    fn.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("user_id")));
                    fn.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("username")));
                    fn.setPhone(cursor.getString(cursor.getColumnIndexOrThrow("phone")));
                    fn.setRelationship(cursor.getString(cursor.getColumnIndexOrThrow("relationship")));
                    // Unlike the server path, type for later rows follows whether the relationship
                    // is empty, not whether a user id is present.
                    if(index == 0)
                    {
                        //for this is watch family number.
                        fn.setType(0);
                    }
                    else{
                        if(fn.getRelationship().isEmpty())
                        {
                            fn.setType(2);
                        }
                        else{
                            fn.setType(1);
                        }

                    }
                    contactGroup.contacts.add(fn);
                    index++;
                }while(cursor.moveToNext());

            }
            cursor.close();
            // The cursor is closed on both the empty and non-empty paths before returning.
            return  true;
        }
        else{
            return  false;
        }
    }



   /**
    * One list reused across calls: every call to getContacts clears and refills this same object,
    * so earlier callers see the new contents.
    */
   ArrayList<FamilyNumber>  filteredContacts  = new ArrayList<>();
    /**
     * When the kid has no cached group the list is not cleared, so the contents from the last call
     * are returned unchanged.
     */
    public  ArrayList<FamilyNumber> getContacts(String currentKidId)
    {
        ContactGroup contactGroup = contactsByKid.get(currentKidId);
        if(contactGroup != null && filteredContacts!=null)
        {
            filteredContacts.clear();
            for(int i=0;i<contactGroup.contacts.size();i++){
                if(contactGroup.contacts.get(i).getRelationship()!=null || !"".equals(contactGroup.contacts.get(i).getRelationship())){
                    filteredContacts.add(contactGroup.contacts.get(i));
                }
            }
        }
        // Callers get the shared list, not a copy, so changing it also changes what the next
        // caller sees until the next refill.
        return filteredContacts;
    }



}
