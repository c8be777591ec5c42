// Stand-in for the SmartFox client API: a named value kept on a user.
package welvedor.client.entities.variables;

public interface UserVariable
{
    String getName();

    /** 0 null, 1 boolean, 2 int, 3 double, 4 string, 5 anything else. */
    int getType();

    Integer getIntValue();

    Double getDoubleValue();
}
