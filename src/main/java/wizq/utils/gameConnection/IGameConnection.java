/*
 * Declares connecting to a host and port, closing, checking state and sending outgoing messages.
 */
package wizq.utils.gameConnection;

public interface IGameConnection
{
    void startConnection(String serverAddress, int portNumber);
    
    void close();
    
    boolean isConnected();
    
    boolean send(GameOutgoingMessage message);
}
