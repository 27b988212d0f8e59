/*
 * Supplies a list view with a title row followed by one row per scanned device, and with no
 * devices a hidden empty row takes the slot after the title. updateResults merges each scan batch
 * into the shared list, keeping only new devices whose name passes DeviceNameUtils, and then calls
 * notifyDataSetChanged so the view redraws. Position 0 is always the title, so the device at
 * position p is list entry p minus one. Device rows show the name, the address, an icon chosen
 * from the name, and a signal level derived from the RSSI.
 */
package com.melvivan.utman.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvivan.utman.R;
import com.melvivan.utman.hjdevice.DeviceNameUtils;
import com.melvivan.utman.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class DeviceListAdapter extends BaseAdapter {

    /**
     * Holds only devices accepted by updateResults, in discovery order; list positions are these
     * indexes plus one for the title row.
     */
    private final List<DeviceItem> devices = new ArrayList<>();
    /**
     * Read by getItem to choose the title text: while true and the list is empty, the empty-scan
     * title is shown instead of the normal subtitle.
     */
    private boolean scanning = false;

    /**
     * Merges new scan results into the list. Unknown devices are only added
     * when they carry a scan record and a supported device name.
     *
     * @param devices new scan results
     * @return number of listed devices
     */
    public int updateResults(final List<ScanResult> devices) {
        for(ScanResult result:devices){
            // Results are matched on hardware address, so repeated results for the same device
            // update its entry in place instead of adding a duplicate.
            final DeviceItem device = findDevice(result);
            if (device == null){
                // A new device needs a scan record and a device name that DeviceNameUtils accepts;
                // a result that fails any check is dropped, but the device can still be added from
                // a later batch.
                if(result.getScanRecord() != null && result.getDevice().getName() != null && DeviceNameUtils.isHjDeviceName(result.getDevice().getName())){
                    this.devices.add(new DeviceItem(result));
                }
            }else {
                // A known device takes its name from this result's scan record, so a result
                // without a record resets the shown name to null.
                device.name = (result.getScanRecord() != null) ? result.getScanRecord().getDeviceName() : null;
                device.rssi = result.getRssi();
            }
        }
        notifyDataSetChanged();
        return this.devices.size();
    }

    /**
     * Linear search by address; returns null when no entry matches.
     */
    private DeviceItem findDevice(final ScanResult device) {
        for (final DeviceItem networkDevice : devices) {
            if (networkDevice.matches(device)) {
                return networkDevice;
            }
        }
        return null;
    }

    public void clear() {
        if (devices != null) {
            devices.clear();
            notifyDataSetChanged();
        }
    }

    public int getDeviceCount() {
        return devices.size();
    }

    @Override
    public int getCount() {
        // One title row plus one row per device, or 2 when empty so the empty row is counted.
        // Example: 3 devices give 4 rows, 0 devices give 2.
        return devices.isEmpty() ? 2 : 1 + devices.size();
    }

    @Override
    public Object getItem(final int position) {
        // The title position yields a string resource id rather than a DeviceItem; getView casts
        // it back to Integer.
        if (position == 0)
            return scanning && devices.isEmpty() ? R.string.dev_scann_empty_title : R.string.scanner_subtitle_not_bonded;

        return devices.get(position - 1);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public boolean isEnabled(final int position) {
        final int viewType = getItemViewType(position);
        // Only device rows are clickable; the title and empty rows are not.
        return viewType == 1;
    }

    @Override
    public int getItemViewType(final int position) {
        if (position == 0)
            return 0;

        // With no devices getCount is 2, so position 1 is the empty row; otherwise every position
        // after 0 is a device.
        if (position == getCount() - 1 && devices.isEmpty())
            return 2;

        return 1;
    }

    @Override
    public int getViewTypeCount() {
        // Covers types 0, 1 and 2 so a recycled view is only handed back for rows of its own type.
        return 3;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final int type = getItemViewType(position);
        switch (type) {
            case 0: {
                if (convertView == null)
                    convertView = inflater.inflate(R.layout.device_list_title, parent, false);

                // The title layout's root view is used directly as the TextView.
                final TextView titleView = (TextView) convertView;
                final int titleId = (Integer) getItem(position);
                titleView.setText(titleId);
                break;
            }
            case 2: {
                if (convertView == null)
                    convertView = inflater.inflate(R.layout.device_list_empty, parent, false);

                break;
            }
            default: {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.device_list_row, parent, false);

                    final ViewHolder holder = new ViewHolder();
                    holder.nameView = convertView.findViewById(R.id.name);
                    holder.addressView = convertView.findViewById(R.id.address);
                    holder.iconView = convertView.findViewById(R.id.icon_view);
                    holder.rssiView = convertView.findViewById(R.id.rssi);
                    convertView.setTag(holder);
                }

                // Device rows carry a ViewHolder tag set when first inflated, so recycled rows
                // skip the child view lookups.
                final DeviceItem device = (DeviceItem) getItem(position);
                final ViewHolder holder = (ViewHolder) convertView.getTag();
                final String name = device.name;
                holder.nameView.setText(name != null ? name : parent.getContext().getString(R.string.not_available));
                holder.addressView.setText(device.device.getAddress());
                Bitmap bitmap = getDeviceIcon(device.name,parent.getContext());
                    holder.iconView.setImageBitmap(bitmap);
                // An RSSI of exactly -1000 hides both the signal and type icons; any other value
                // shows the signal level.
                if (device.rssi != -1000) {
                    // map RSSI from -127..20 dBm onto an image level of 0..100
                    final int rssiPercent = (int) (100.0f * (127.0f + device.rssi) / (20.0f + 127.0f));
                    holder.rssiView.setImageLevel(rssiPercent);
                    holder.rssiView.setVisibility(View.VISIBLE);
                }else{
                    holder.rssiView.setVisibility(View.GONE);
                    holder.iconView.setVisibility(View.GONE);
                }
                break;
            }
        }
        // Title and empty rows stay in the adapter but are hidden with GONE, so only device rows
        // show.
        convertView.setVisibility((type == 0 || type == 2) ? View.GONE : View.VISIBLE);
        return convertView;
    }

    /**
     * Caches a device row's child views; stored as that row view's tag.
     */
    private class ViewHolder {
        private TextView nameView;
        private TextView addressView;
        private ImageView rssiView;
        private ImageView iconView;
    }

    /**
     * Picks a bitmap from the type code DeviceNameUtils derives from the name; a null or empty
     * name, or a code without its own case, gets the default hand icon. The default branch sits
     * before case 8, but case order does not affect matching, so 8 still gets its own icon.
     */
    private Bitmap getDeviceIcon(String name,Context context) {
        Bitmap bgBitmap = null;
        if( name == null || "".equals(name) ) return ImageLoader.getBitmap(context,R.drawable.hand_no_connect);

        int type = DeviceNameUtils.getDeviceType(name);


        switch (type) {
            case 1:
                bgBitmap =  ImageLoader.getBitmap(context,R.drawable.mouse_no_connect);
                break;
            case 2:
                bgBitmap =  ImageLoader.getBitmap(context,R.drawable.search_icon_npro);
                break;
            case 3:
                bgBitmap =  ImageLoader.getBitmap(context,R.drawable.search_icon_kmax);
                break;
            case 4:
                bgBitmap =  ImageLoader.getBitmap(context,R.drawable.search_icon_tmax);
                break;
            case 6:
                bgBitmap =  ImageLoader.getBitmap(context,R.drawable.search_icon_k1k3);
                break;
            default:
                bgBitmap =  ImageLoader.getBitmap(context,R.drawable.hand_no_connect);
                break;
            case 8:
                bgBitmap =  ImageLoader.getBitmap(context,R.drawable.search_icon_xmax);
                break;
        }
        return bgBitmap;
    }
}
