/*
 * Holds references to one wallet recharge row's three text views and its container, looked up once
 * when the holder is built so an adapter can reuse them on each bind without searching the view
 * tree again; the getters and setters only read or swap those references.
 */
package com.dorrobex.taskty.viewholder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrobex.taskty.R;
import com.dorrobex.taskty.ui.CustomTextView;

/**
 * Using WalletRechargeViewHolder to bind the wallet recharge row view
 * into recycle view
 */
public class WalletRechargeViewHolder extends RecyclerView.ViewHolder {
    TextView coupon;
    TextView date;
    TextView account;
    LinearLayout wallet_recharge_row_contain;

    public WalletRechargeViewHolder(View itemView) {
        super(itemView);
        // Each lookup casts the found view to the field type, or leaves the field null when the
        // row layout has no such id, so any getter here can return null.
        coupon = itemView.findViewById(R.id.wallet_recharge_row_coupon);
        date = itemView.findViewById(R.id.wallet_recharge_row_date);
        account = itemView.findViewById(R.id.wallet_recharge_row_account);
        wallet_recharge_row_contain = itemView.findViewById(R.id.wallet_recharge_row_contain);
    }

    public LinearLayout getWallet_recharge_row_contain() {
        return wallet_recharge_row_contain;
    }

    public void setWallet_recharge_row_contain(LinearLayout wallet_recharge_row_contain) {
        this.wallet_recharge_row_contain = wallet_recharge_row_contain;
    }

    public TextView getCoupon() {
        return coupon;
    }

    /**
     * The field is a plain TextView, but this setter and the date and account setters accept only
     * CustomTextView.
     */
    public void setCoupon(CustomTextView coupon) {
        this.coupon = coupon;
    }

    public TextView getDate() {
        return date;
    }

    public void setDate(CustomTextView date) {
        this.date = date;
    }

    public TextView getAccount() {
        return account;
    }

    public void setAccount(CustomTextView account) {
        this.account = account;
    }
}
