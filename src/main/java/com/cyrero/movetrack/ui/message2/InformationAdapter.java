/*
 * Holds the InformationItem rows for the RecyclerView and calls the API to page, mark read and
 * delete them. loadList fetches a page with lastId as its cursor, skips incomplete and already
 * listed items, and appends or prepends the rest, while firstId and lastId track page ids. Taps go
 * to the ItemClickListener and trigger markRead; a long press in the view holder selects a row and
 * shows its delete button. deleteItem runs as a chain: after each response it deletes the next
 * selected item, and when none remain it closes the activity's detail fragment.
 */
package com.cyrero.movetrack.ui.message2;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.BaseCallback;
import com.cyrero.movetrack.httpservice.requestBody.DeleteInformationRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.SetInformationReadRequestBody;
import com.cyrero.movetrack.httpservice.responseBody.BaseResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetInformationListResponse;

import java.util.ArrayList;

import retrofit.client.Response;

public class InformationAdapter extends RecyclerView.Adapter<InformationViewHolder> {

    private ArrayList<InformationItem> items;
    private ItemClickListener itemClickListener;

    /**
     * Cursor for older pages; it starts empty, so the first loadMore request fetches the first
     * page.
     */
    private String lastId;
    /**
     * Id of the newest page's first item; it is updated here but never sent, because loadList
     * always passes an empty first id.
     */
    private String firstId;

    private RefreshListener refreshListener;

    private Context context;

    /**
     * Used only to close the detail fragment after deletes; null if setActivity was never called.
     */
    private InformationActivity activity;

    public interface ItemClickListener {
        public void onItemClicked(InformationItem item, int position);
    }

    public interface RefreshListener {
        public void onLoadFinished(boolean hasNew);
    }

    public InformationAdapter(Context context) {
        this.context = context;
        firstId = "";
        lastId = "";
        items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public void setOnItemClickedListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public void markRead(final int position){
        // Positions outside the list, such as -1 or items.size(), are ignored without a request.
        if (position < 0 || position >=items.size()){
            return;
        }
        final InformationItem item = items.get(position);
        // Items already marked read send no request.
        if (!item.isUnread()) {
            return;
        }

        SetInformationReadRequestBody body = new SetInformationReadRequestBody(item.getId(), true, KidsWatchApp.getInstance().getAccessToken());
        ApiClient.getApi().setInformationRead(body, new BaseCallback<BaseResponse>(context, InformationAdapter.class.getSimpleName()) {
            @Override
            public void onDataReceived(BaseResponse response) {
                // The local flag changes only once the server answers, and then only that row is
                // rebound.
                item.setUnread(false);
                notifyItemChanged(position);
            }

            @Override
            public void onFinished() {

            }
        });

    }

    @Override
    public InformationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_information_new, null);
        InformationViewHolder holder = new InformationViewHolder(view);
        return holder;
    }

    public void setActivity(InformationActivity activity) {
        this.activity = activity;
    }

    /**
     * The activity passes the detail fragment's stored position; items.get throws
     * IndexOutOfBoundsException when it is out of range.
     */
    public void deleteAt(int position) {
        deleteItem(items.get(position));
    }

    @Override
    public void onBindViewHolder(final InformationViewHolder holder, final int position) {
        if (position < 0 || position >= items.size()) {
            Logger.info("TAG", "invalid position, " + position);
            return;
        }

        final InformationItem item = items.get(position);
        holder.bind(item);
        Logger.d("Information", "bind item " + item.getId());
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible delete button means a long press has put the row in selection mode, so
                // a tap only leaves that mode and does not open the item.
                if (holder.deleteButton.getVisibility() == View.VISIBLE) {
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.timeView.setVisibility(View.VISIBLE);
                    holder.getItem().setSelected(false);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(holder.deleteButton, "alpha", 0f, 1f);
                    animator.setDuration(300);
                    animator.start();
                    return;
                }

                if (itemClickListener != null) {
                    // position is the index captured at bind time; every list change below calls
                    // notifyDataSetChanged, which rebinds rows and refreshes these captured
                    // indexes.
                    itemClickListener.onItemClicked(items.get(position), position);
                    markRead(position);

                    // Repaints the row as read at once, while markRead changes the item itself
                    // only when the server answers.
                    holder.container.setBackgroundResource(R.color.white);
                    holder.timeView.setBackgroundResource(R.color.white);
                }
            }
        });

        holder.setOnClickDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes whichever item the holder is bound to at click time.
                deleteItem(holder.getItem());
            }
        });
    }

    public void loadList(final boolean loadMore) {
        // Refresh sends an empty cursor and asks for the newest page; loadMore sends lastId to
        // continue further.
        final String loadMoreId = loadMore ? lastId : "";
        final String loadNewId = "";

        Logger.d("Information", "getInformationList, lastId " + loadMoreId + ", firstId " + loadNewId);

        ApiClient.getApi().getInformationList(loadNewId, loadMoreId, new BaseCallback<GetInformationListResponse>(context, InformationAdapter.class.getSimpleName()) {
            @Override
            public void onDataReceived(GetInformationListResponse response) {
                if (refreshListener != null) {
                    // Signalled before the empty check, so the spinner also stops when the page
                    // has no items.
                    refreshListener.onLoadFinished(true);
                }
                if (response.informs == null || response.informs.isEmpty()) {
                    Logger.info("Information", "server return empty response or null information item");
                    return;
                }
                ArrayList<InformationItem> newItems = new ArrayList<>();
                InformationItem newItem;

                for (GetInformationListResponse.InformationResponseItem informationResponseItem : response.informs) {
                    newItem = new InformationItem(informationResponseItem.inform_id,
                            informationResponseItem.title,
                            informationResponseItem.text,
                            informationResponseItem.time,
                            informationResponseItem.unread,
                            informationResponseItem.kid
                    );

                    // Entries without time, message or id are skipped.
                    if (newItem.isIncomplete()) {
                        continue;
                    }

                    boolean addInformation = true;
                    // Duplicates are checked only against rows already shown, not within this
                    // page. equals counts the same id as a match.
                    for (InformationItem informationItem : items) {
                        if (informationItem.equals(newItem)) {
                            Logger.info("Information", "Drop duplicate item : " + newItem);
                            addInformation = false;
                            break;
                        }
                    }
                    if (addInformation) {
                        newItems.add(newItem);
                        Logger.info("Information", "Add item :" + newItem);
                    }
                }

                // Paging keeps the first firstId it saw and moves lastId on with each page, so the
                // next loadMore continues after this one.
                if (loadMore) {
                    /**
                     * when loadMore from recycle view, new records should be appended.
                     * And need to save first id and last id
                     */
                    if (firstId.isEmpty() && !response.page_first_id.isEmpty()) {
                        firstId = response.page_first_id;
                    }
                    if (!response.page_last_id.isEmpty()) {
                        lastId = response.page_last_id;
                    }
                    items.addAll(newItems);
                } else {
                    /**
                     * when refresh from recycle view, new records should be insert to the beginning
                     * And firstId need to update
                     */
                    if (!response.page_first_id.isEmpty()) {
                        // Refresh always moves firstId but keeps lastId unless none is stored, so
                        // paging carries on from the old end. Example: rows [A,B] and a refresh
                        // returning [C,A] give newItems [C], and the list becomes [C,A,B].
                        firstId = response.page_first_id;
                    }
                    if (lastId.isEmpty() && !response.page_last_id.isEmpty()) {
                        lastId = response.page_last_id;
                    }
                    items.addAll(0, newItems);
                }

                // addAll has already copied the references, so clearing the temporary list leaves
                // items unchanged.
                newItems.clear();
                notifyDataSetChanged();
                }

                @Override
                public void handleErrorCode ( int code, Response response){
                    super.handleErrorCode(code, response);
                    // An error code also reports completion, which in the activity just stops the
                    // spinner.
                    if (refreshListener != null) {
                        refreshListener.onLoadFinished(false);
                    }
                }

                @Override
                public void onFinished () {
                    // This callback also reports completion with false; the activity stops the
                    // spinner whichever callback comes first.
                    if (refreshListener != null) {
                        refreshListener.onLoadFinished(false);
                    }
                }
            });
    }


    public void deleteItem(final InformationItem informationItem) {
        Logger.e("Information", "send request to delete item " + informationItem.getId());
        DeleteInformationRequestBody body = new DeleteInformationRequestBody(informationItem.getId(),KidsWatchApp.getInstance().getAccessToken());
        ApiClient.getApi().deleteInformation(body,new BaseCallback<BaseResponse>(context, InformationAdapter.class.getSimpleName()) {
            @Override
            public void onDataReceived(BaseResponse response) {
                if (items == null) {
                    Logger.info("Information", "mDataset is null, may be activity is exit");
                    return;
                }
                // remove uses equals, so it drops the first entry with the same id.
                items.remove(informationItem);
                // The whole list is rebound so the indexes captured in row click listeners match
                // the new order.
                notifyDataSetChanged();
                Logger.d("Information", "delete item \"" + informationItem.getId() + "\" successfully");

                // Deletes are sent one at a time: the next selected item goes out only after this
                // response, and return keeps the detail view open until the chain ends.
                for (InformationItem item :items) {
                    if (item.isSelected()) {
                        deleteItem(item);
                        return;
                    }
                }

                // With no selected items left, the detail view is closed if it is on the back
                // stack; the activity's onBackPressed also hides the confirm button.
                if (activity != null) {
                    if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0)
                        activity.onBackPressed();
                }
            }

            @Override
            public void onFinished() {
                // This handler treats the call as failed and leaves the item in the list.
                Logger.info("Information", "deleteInformation server return failure.");

                if (items == null) {
                    Logger.info("Information", "mDataset in empty, may be activity is exit");
                    return;
                }

                // The failed item is deselected, so the chain moves on to the next selected item in
                // the list instead of sending it again.
                informationItem.setSelected(false);
                for (InformationItem item :items) {
                    if (item.isSelected()) {
                        deleteItem(item);
                        break;
                    }
                }
            }
        });
    }
}
