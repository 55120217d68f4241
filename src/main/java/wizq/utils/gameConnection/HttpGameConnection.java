/*
 * Implements IGameConnection with empty bodies: starting and closing do nothing, it never reports
 * a connection, and every send returns false.
 */
package wizq.utils.gameConnection;

public class HttpGameConnection implements IGameConnection
{

    public void startConnection(String serverAddress, int portNumber)
    {
    }

    public void close()
    {
    }

    public boolean isConnected()
    {
        return false;
    }

    public boolean send(GameOutgoingMessage message)
    {
        return false;
    }
}
