// Stand-in for the SmartFox client API: a named value kept on a user.
package welvedor.client.entities.variables;

public class SFSUserVariable implements UserVariable
{
    private final String name;
    private final Object value;

    public SFSUserVariable(String name, Object value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName() { return name; }

    public int getType()
    {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Integer) return 2;
        if (value instanceof Double) return 3;
        return value instanceof String ? 4 : 5;
    }

    public Integer getIntValue() { return (Integer) value; }

    public Double getDoubleValue() { return (Double) value; }
}
