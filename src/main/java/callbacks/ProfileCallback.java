package callbacks;

/**
 * Implemented by the activities hosting the limit fragments; told when a limit was added to the
 * profile being edited.
 */
public interface ProfileCallback {
    /**
     * Called on the hosting activity after each limit added to the edited profile.
     */
    void onProfileAdded();
}
