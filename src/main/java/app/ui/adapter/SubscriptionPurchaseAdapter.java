/*
 * Shows each Card purchase record as one block of labelled lines. The lines are the purchase
 * token, order ID, product ID and payment state, followed by the expiry time and then the start
 * time. Both times arrive in epoch milliseconds and are written as date strings in the device's
 * default time zone, using the same 12-hour pattern.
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

import app.data.model.Card;
import app.data.model.UserProfile;

public class SubscriptionPurchaseAdapter extends RecyclerView.Adapter {
    public List<Card> purchases;

    public SubscriptionPurchaseAdapter(UserProfile profile, List<Card> purchases) {
        this.purchases = purchases;
    }

    @Override
    public int getItemCount() {
        return this.purchases.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SubscriptionPurchaseViewHolder purchaseViewHolder = (SubscriptionPurchaseViewHolder) holder;

        Card purchase = purchases.get(position);

        StringBuilder stringBuilder = new StringBuilder();

        // StringBuilder.append writes a null object or string as the text "null" rather than
        // skipping the line.
        stringBuilder.append("purchaseToken: ").append(purchase.getPurchaseToken()).append("\n")
                .append("OrderId: ").append(purchase.getOrderId()).append("\n")
                .append("ProductId: ").append(purchase.getProductId()).append("\n")
                .append("PaymentState: ").append(purchase.getPaymentState()).append("\n");

        // 0 ms formats as "Jan 1 1970, 12:00:00 AM" in UTC with an English locale. In a zone one
        // hour ahead of UTC it becomes "Jan 1 1970, 01:00:00 AM".
        ZonedDateTime expiryDate = ZonedDateTime.ofInstant(Instant.ofEpochMilli(purchase.getExpiryTimeMillis()), ZoneId.systemDefault());
        DateTimeFormatter expiryDateFormatter = DateTimeFormatter.ofPattern("MMM d yyyy, hh:mm:ss a");
        String expiryDateStr = expiryDateFormatter.format(expiryDate.withNano(0));

        stringBuilder.append("ExpiryTimeMillis: ").append(expiryDateStr).append("\n");

        // The start time uses a second formatter built from the same pattern, so the expiry and
        // start lines share one format.
        ZonedDateTime startDate = ZonedDateTime.ofInstant(Instant.ofEpochMilli(purchase.getStartTimeMillis()), ZoneId.systemDefault());
        DateTimeFormatter startDateFormatter = DateTimeFormatter.ofPattern("MMM d yyyy, hh:mm:ss a");
        String startDateStr = startDateFormatter.format(startDate.withNano(0));

        stringBuilder.append("StartTimeMillis: ").append(startDateStr).append("\n");

        purchaseViewHolder.subscriptionText.setText(stringBuilder.toString());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.item_subscription_purchase, parent, false);
        return new SubscriptionPurchaseViewHolder(view);
    }

    public class SubscriptionPurchaseViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView subscriptionText;

        public SubscriptionPurchaseViewHolder(@NonNull View root) {
            super(root);
            this.root = root;

            MaterialCardView subscriptionCardView = root.findViewById(R.id.mcv_subscription);
            this.subscriptionText = root.findViewById(R.id.tv_subscription);
        }
    }
}
