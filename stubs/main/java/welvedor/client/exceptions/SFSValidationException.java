// Stand-in for the SmartFox client API: a request that failed its checks, with every error.
package welvedor.client.exceptions;

import java.util.List;

public class SFSValidationException extends Exception
{
    private final List<String> errors;

    public SFSValidationException(String message, List<String> errors)
    {
        super(message);
        this.errors = errors;
    }

    public List<String> getErrors() { return errors; }
}
