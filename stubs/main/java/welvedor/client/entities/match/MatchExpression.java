// Stand-in for the SmartFox client API: a room search expression.
package welvedor.client.entities.match;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.SFSArray;

public class MatchExpression
{
    public ISFSArray toSFSArray() { return new SFSArray(); }
}
