// Stand-in for the SmartFox client API: sets variables of the own user.
package welvedor.client.requests;

import java.util.List;

import welvedor.client.entities.variables.UserVariable;

public class SetUserVariablesRequest extends BaseRequest
{
    public SetUserVariablesRequest(List<UserVariable> variables)
    {
        super(12);
        sfso.putClass("vl", variables);
    }
}
