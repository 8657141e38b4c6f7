/*
 * Plain mutable message holding a payload, two ints and a flag.
 */
package unnamed;

public class TaskMessage
{
    public Object payload;
    public int arg;
    public int what;
    public boolean flag;

    public TaskMessage()
    {
        this.payload = null;
        this.arg = 0;
    }
}
