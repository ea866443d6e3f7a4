/*
 * Caches the four CustomTextView labels and the container LinearLayout of one wallet record row,
 * found once in the constructor, so an adapter can fill coupon, discount, times-used and expiry
 * text when it binds a row and reuse the holder as rows scroll. The setters swap the cached
 * references only; they do not add or remove views in the row layout.
 */
package com.dorrobex.taskty.viewholder;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrobex.taskty.R;
import com.dorrobex.taskty.ui.CustomTextView;

/**
 * Fields are package-private, so classes in this package can read them directly as well as through
 * the getters.
 */
public class WalletRecordViewHolder extends RecyclerView.ViewHolder {

 CustomTextView coupon;
 CustomTextView discount;
 CustomTextView times_used;
 CustomTextView expire_date;
 LinearLayout wallet_record_row_container;


    /**
     * Each lookup throws ClassCastException if the row layout uses another view type for that id; a
     * missing id leaves the field null.
     */
    public WalletRecordViewHolder(View v) {
        super(v);
        coupon = v.findViewById(R.id.wallet_record_row_coupon);
        discount = v.findViewById(R.id.wallet_record_row_discount);
        // The times and date ids feed times_used and expire_date, whose names differ from their
        // ids.
        times_used = v.findViewById(R.id.wallet_record_row_times);
        expire_date = v.findViewById(R.id.wallet_record_row_date);
        wallet_record_row_container = v.findViewById(R.id.wallet_record_row_container);
    }

    public LinearLayout getWallet_record_row_container() {
        return wallet_record_row_container;
    }

    public void setWallet_record_row_container(LinearLayout wallet_record_row_container) {
        this.wallet_record_row_container = wallet_record_row_container;
    }

    public CustomTextView getCoupon() {
        return coupon;
    }

    public void setCoupon(CustomTextView coupon) {
        this.coupon = coupon;
    }

    public CustomTextView getDiscount() {
        return discount;
    }

    public void setDiscount(CustomTextView discount) {
        this.discount = discount;
    }

    public CustomTextView getTimes_used() {
        return times_used;
    }

    public void setTimes_used(CustomTextView times_used) {
        this.times_used = times_used;
    }

    public CustomTextView getExpire_date() {
        return expire_date;
    }

    public void setExpire_date(CustomTextView expire_date) {
        this.expire_date = expire_date;
    }



}
