package app.listeners;

import app.model2.ClickableItem;

import java.util.function.ToDoubleFunction;

public final class RecordDoubleExtractor implements ToDoubleFunction<ClickableItem> {

    public static final RecordDoubleExtractor INSTANCE;
    public RecordDoubleExtractor() {
    }

    @Override
    public final double applyAsDouble(ClickableItem item) {
        // Items must be ClickableItem, or a ClassCastException is thrown. The shared INSTANCE can
        // be reused.
        return item.rating;
    }

    static {
        INSTANCE = new RecordDoubleExtractor();
    }
}
