package account;

import app.data.model.Folder;
import app.data.model.UserProfile;

/**
 * What the user's plan includes.
 */
public final class ViewFinder {

    private ViewFinder() {
    }

    /**
     * True for a user with an active subscription (shown as VIP, no ads): a subscription status
     * whose entitlement is active and that has not expired. No profile means no subscription.
     */
    public static boolean hasActiveSubscription(UserProfile profile) {
        if (profile == null || profile.getSubscriptionStatuses() == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        for (Folder status : profile.getSubscriptionStatuses()) {
            if (status.isEntitlementActive() && status.getExpiryTimeMillis() > now) {
                return true;
            }
        }
        return false;
    }
}
