/*
 * Handles a message telling the client to connect to a game server. It reads host, port, access
 * token and zone from the message content and builds a fresh ConfigData that uses the host for
 * both TCP and UDP. It then dispatches a connectionRequired cluster event carrying the config, the
 * current user's name, and the token as the password.
 */
package welvedor.client.controllers.system;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.HashMap;
import java.util.Map;

import welvedor.client.ISmartFox;
import welvedor.client.bitswarm.IMessage;
import welvedor.client.controllers.IResHandler;
import welvedor.client.controllers.SystemController;
import welvedor.client.core.SFSClusterEvent;
import welvedor.client.util.ConfigData;

public class GameServerConnectionRequired implements IResHandler
{
    public void handleResponse(ISmartFox smartFox, SystemController sysControllerRef, IMessage message)
    {
        ISFSObject respObj = message.getContent();
        Map<String, Object> evtParams = new HashMap<String, Object>();
        
        // Parameters
        respObj.getUtfString("id");
        String gameHost = respObj.getUtfString("h");
        int gamePort = respObj.getInt("p").intValue();
        String token = respObj.getUtfString("at");
        String zone = respObj.getUtfString("z");
        
        // Configuration
        ConfigData cfg = new ConfigData();
        cfg.setHost(gameHost);
        cfg.setPort(gamePort);
        cfg.setUdpHost(gameHost);
        cfg.setZone(zone);

        // Reuse the UDP port of the current configuration
        if (smartFox.getConfig() != null)
        {
            // Without a current config, the new one keeps whatever UDP port ConfigData starts
            // with.
            cfg.setUdpPort(smartFox.getConfig().getUdpPort());
        }
        
        evtParams.put("configData", cfg);
        evtParams.put("userName", smartFox.getMySelf().getName());
        evtParams.put("password", token);
        
        // Dispatch the event
        smartFox.dispatchEvent(new SFSClusterEvent("connectionRequired", evtParams));
    }
}
