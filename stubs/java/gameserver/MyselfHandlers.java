// Stand-in for the game server's endpoints of one area of the app (see Handlers): answers from
// GameServer's state in the keys the app's response classes read.
package gameserver;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

/** The myself endpoints. */
class MyselfHandlers extends Handlers {

	MyselfHandlers(GameServer s) {
		super(s);
	}

	@Override
	ObjectNode handle(String method, ObjectNode req, Map<String, byte[]> files) {
		return null;
	}
}
