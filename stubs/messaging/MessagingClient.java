// Stand-in for an FCM internal (the registration RPC client) named by merged callback code; no
// server, so it carries nothing.
package messaging;

public final class MessagingClient {
}
