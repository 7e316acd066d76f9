/*
 * Fills a table with one ContactInfo per row. The name goes in the description column and the
 * email in the first value column. The second and third value columns show the phone and the
 * address only when these are not null, and collapse otherwise.
 */
package app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nortalia.android.R;

import java.util.List;

import app.model2.ContactInfo;

public class StatisticsTableAdapter extends RecyclerView.Adapter {
    public List<ContactInfo> rows;

    public StatisticsTableAdapter(List<ContactInfo> rows) {
        this.rows = rows;
    }

    @Override
    public int getItemCount() {
        return this.rows.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        StatisticsViewHolder rowHolder = (StatisticsViewHolder) holder;

        ContactInfo row = rows.get(position);
        rowHolder.descriptionText.setText(row.name);
        rowHolder.value1Text.setText(row.email);

        // A null phone hides the column with GONE, so it takes no space. The else branch restores
        // VISIBLE because a recycled holder may have been hidden by an earlier row. An empty
        // string is not null, so it leaves an empty but visible column.
        if (row.phone == null) {
            rowHolder.value2Text.setVisibility(View.GONE);
        }
        else {
            rowHolder.value2Text.setVisibility(View.VISIBLE);
            rowHolder.value2Text.setText(row.phone);
        }

        // The same rule applies to the address in the third column.
        if (row.address == null) {
            rowHolder.value3Text.setVisibility(View.GONE);
        }
        else {
            rowHolder.value3Text.setVisibility(View.VISIBLE);
            rowHolder.value3Text.setText(row.address);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.item_statistics_table, parent, false);
        return new StatisticsViewHolder(view);
    }

    public class StatisticsViewHolder extends RecyclerView.ViewHolder {
        public View root;

        public TextView descriptionText;
        public TextView value1Text;
        public TextView value2Text;
        public TextView value3Text;

        public StatisticsViewHolder(@NonNull View root) {
            super(root);
            this.root = root;

            this.descriptionText = root.findViewById(R.id.tv_description);
            this.value1Text = root.findViewById(R.id.tv_value_1);
            this.value2Text = root.findViewById(R.id.tv_value_2);
            this.value3Text = root.findViewById(R.id.tv_value_3);
        }
    }
}
