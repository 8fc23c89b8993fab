/*
 * Shows the devices of one authorization as a list. Each row has the device's nickname and IMEI,
 * plus either a switch for its authorized flag or a checkbox for picking devices to remove. The
 * mode given to the constructor picks the control: 1 shows the switch, and any other value shows
 * the checkbox. Checkbox changes build selectedDevices and tell the selection listener whether it
 * is non-empty. Switch changes go to the switch listener with the device and its row. The owner
 * reads getSelectedDevices, then calls removeSelected once the server accepts the deletion.
 */
package com.cyrero.movetrack.ui.authorizations;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.utils.Logger;
import com.cyrero.movetrack.httpservice.responseBody.AuthorizationDeviceResponse;

import java.util.ArrayList;
import java.util.List;

public class AuthorizationDevicesAdapter extends RecyclerView.Adapter<AuthorizationDevicesAdapter.DeviceViewHolder> {

    /**
     * Rows in display order. This list object is never replaced: setDevices refills it and
     * removeSelected shrinks it.
     */
    private List<AuthorizationDeviceResponse.AuthorizationsDevice> devices;
    /**
     * Devices whose checkbox is on. The contains and remove calls on it match entries through the
     * device's equals.
     */
    private ArrayList<AuthorizationDeviceResponse.AuthorizationsDevice> selectedDevices;
    private OnSelectionChangeListener selectionListener;
    private OnSwitchChangeListener switchListener;
    /**
     * Set only in the constructor, so rows cannot change between switch and checkbox style without
     * a new adapter.
     */
    private int mode;

    public AuthorizationDevicesAdapter(Context context, int mode) {
        this.mode = mode;
        this.selectedDevices = new ArrayList<>();
        this.devices = new ArrayList<>();
    }

    /**
     * Replaces the rows and drops every selection but does not notify, so the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void setDevices(List<AuthorizationDeviceResponse.AuthorizationsDevice> devices) {
        this.devices.clear();
        this.selectedDevices.clear();
        this.devices.addAll(devices);
    }

    public List<AuthorizationDeviceResponse.AuthorizationsDevice> getDevices() {
        return devices;
    }

    /**
     * Removes every checked device from the rows, empties the selection and redraws all rows. The
     * selection listener is not called, so the owner must reset its own selection-dependent state.
     */
    public void removeSelected() {
        this.devices.removeAll(selectedDevices);
        this.selectedDevices.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    void setOnCheckedChangeWidgetListener(OnSelectionChangeListener listener) {
        this.selectionListener = listener;
    }

    void setOnSwitchChangeWidgetListener(OnSwitchChangeListener listener) {
        this.switchListener = listener;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_authorization_device,parent,false);
        return new DeviceViewHolder(view);
    }

    public ArrayList<AuthorizationDeviceResponse.AuthorizationsDevice> getSelectedDevices() {
        return selectedDevices;
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        Logger.debug("AuthorizationsAdapter", "onBindViewHolder");
        AuthorizationDeviceResponse.AuthorizationsDevice device = devices.get(position);

        holder.nameView.setText(device.getNickname());
        holder.imeiView.setText("IMEI:" + device.getDevice_id());
        // Set on every bind because holders are reused; otherwise a box checked in another row
        // would show here. The old listener is detached first, as for the switch below.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(selectedDevices.contains(device));
        if (mode == 1) {
            holder.checkBox.setVisibility(View.GONE);
            holder.switchView.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.switchView.setVisibility(View.INVISIBLE);
        }

        // detach the listener of a recycled holder so restoring the state does not report a toggle
        holder.switchView.setOnCheckedChangeListener(null);
        // The switch mirrors the device's authorized flag. The owner changes that flag and calls
        // notifyItemChanged to move the switch.
        holder.switchView.setChecked(device.isAuthorized());
        holder.switchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (switchListener != null) {
                // Passes the row position captured at this bind with the device at that position,
                // so the owner can later refresh just that row.
                switchListener.onSwitchChanged(devices.get(position), isChecked, position);
            }
        });

        // Each bind rewrites this tag, so a reused checkbox reports the row it currently shows.
        holder.checkBox.setTag(position);
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            int checkedPosition = (int) buttonView.getTag();
            Logger.debug("AuthorizationsAdapter", "checkedPosition:" + checkedPosition + ",,,isChecked:" + isChecked);
            if (isChecked) {
                selectedDevices.add(devices.get(checkedPosition));
            } else {
                selectedDevices.remove(devices.get(checkedPosition));
            }

            if (selectionListener != null) {
                // Reports only whether any device is selected, not which ones. The owner reads the
                // list through getSelectedDevices when needed.
                selectionListener.onSelectionChanged(selectedDevices != null && selectedDevices.size() > 0);
            }
        });
    }

    /**
     * Holds the four views of one row. switchView is a CheckBox used as the on/off switch.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        TextView nameView;
        CheckBox switchView;
        TextView imeiView;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.check_box);
            nameView = itemView.findViewById(R.id.tv_name);
            switchView = itemView.findViewById(R.id.item_switch);
            imeiView = itemView.findViewById(R.id.tv_imei);
        }
    }

    public interface OnSelectionChangeListener {
        void onSelectionChanged(boolean hasItemsSelected);
    }

    public interface OnSwitchChangeListener {
        void onSwitchChanged(AuthorizationDeviceResponse.AuthorizationsDevice device, boolean isChecked, int position);
    }
}
