/*
 * Shows each Folder purchase record as one block of labelled lines in a card. The lines are the
 * purchase token and the product ID, then the expiry time, then the account-hold, grace-period,
 * auto-renewing and entitlement-active flags. The expiry time is held in epoch milliseconds and is
 * turned into a date string in the device's default time zone before it is appended.
 */
package app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nortalia.android.R;
import com.google.android.material.card.MaterialCardView;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import app.data.model.Folder;
import app.data.model.UserProfile;

public class SubscriptionDetailsAdapter extends RecyclerView.Adapter {
    public List<Folder> purchases;

    public SubscriptionDetailsAdapter(UserProfile profile, List<Folder> purchases) {
        this.purchases = purchases;
    }

    @Override
    public int getItemCount() {
        return this.purchases.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SubscriptionDetailsViewHolder purchaseViewHolder = (SubscriptionDetailsViewHolder) holder;

        Folder purchase = purchases.get(position);

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("purchaseToken: ").append(purchase.getPurchaseToken()).append("\n")
                .append("ProductId: ").append(purchase.getProductId()).append("\n");

        // The date depends on the device's default zone, so the same purchase reads differently on
        // devices set to different zones.
        ZonedDateTime expiryDate = ZonedDateTime.ofInstant(Instant.ofEpochMilli(purchase.getExpiryTimeMillis()), ZoneId.systemDefault());
        // The pattern uses a 12-hour clock with an AM/PM marker and takes the month name from the
        // default locale. For example, 0 ms in the UTC zone with an English locale gives "Jan 1
        // 1970, 12:00:00 AM".
        DateTimeFormatter expiryDateFormatter = DateTimeFormatter.ofPattern("MMM d yyyy, hh:mm:ss a");
        String expiryDateStr = expiryDateFormatter.format(expiryDate.withNano(0));

        // The boolean flags are appended as "true" or "false". Every line, the last included, ends
        // with "\n", so the text ends with a trailing newline.
        stringBuilder.append("ExpiryTimeMillis: ").append(expiryDateStr).append("\n")
                .append("isAccountHold: ").append(purchase.isAccountHold()).append("\n")
                .append("isGracePeriod: ").append(purchase.isGracePeriod()).append("\n")
                .append("isAutoRenewing: ").append(purchase.isAutoRenewing()).append("\n")
                .append("isEntitlementActive: ").append(purchase.isEntitlementActive()).append("\n");

        purchaseViewHolder.detailsText.setText(stringBuilder.toString());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.item_subscription_purchase, parent, false);
        return new SubscriptionDetailsViewHolder(view);
    }

    public class SubscriptionDetailsViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView detailsText;

        public SubscriptionDetailsViewHolder(@NonNull View root) {
            super(root);
            this.root = root;

            MaterialCardView detailsCardView = root.findViewById(R.id.mcv_subscription);
            this.detailsText = root.findViewById(R.id.tv_subscription);
        }
    }
}
