/**
 * Two calls, open and close, that an implementing class must supply.
 */
public interface ControlContext {
    public void open();
    public void close();
}
