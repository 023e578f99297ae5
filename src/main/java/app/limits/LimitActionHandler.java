package app.limits;

/**
 * Implemented by the activities hosting the limit type menu; receives the navigation action id
 * of the tapped limit kind and its mode (0 usage time, 1 count, -1 none).
 */
public interface LimitActionHandler {
    /**
     * Called once per tap. actionId is a navigation action id, not a view id.
     */
    void handleAction(int actionId, int mode);
}
