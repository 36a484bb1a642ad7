/*
 * Keeps a TCP connection to a push server, registers the user id on it, and turns pushed messages
 * into app actions. The constructor starts a receive thread and a send thread. While socket is
 * null, both only sleep in one-second steps, so nothing is read or sent until Start connects.
 * Outgoing frames pass through the bounded sendQueue, which the send thread drains and tops up
 * with heartbeats when idle. The receive thread reads whole frames into one reused Message,
 * acknowledges each push and posts its text to the handler, where the message type picks one of
 * four action methods; a read failure while socket is set calls Connect, which reopens the socket
 * and queues a fresh registration.
 */
package cn.net.fendario.xrbridge.push;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import cn.net.fendario.xrbridge.database.PeopleMsgTable;
import cn.net.fendario.xrbridge.faultrecord.FaultCollectUtil;
import cn.net.fendario.xrbridge.match.MatchUtil;
import cn.net.fendario.xrbridge.util.Cocos2dUtil;

import com.caltario.file.SharedPreferencesUtil;
import com.caltario.obj.Base64Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;

public class PushClient {
	private Socket socket = null;
	private String host;
	private int port;
	/**
	 * Static, so the id from the last Start is shared by every instance and by the action methods
	 * that key stored messages and preferences on it.
	 */
	private static int uid =0;
	/**
	 * Holds at most 8 frames; SendMessage blocks in put when the queue is full until the send
	 * thread takes one.
	 */
	private ArrayBlockingQueue<Message> sendQueue = new ArrayBlockingQueue<Message>(8);
	/**
	 * Id of the last push acted on; a push that repeats it is acknowledged again but its action is
	 * not run twice.
	 */
	private int lastMessageId = 0;
	/**
	 * Created on the constructing thread, so posted actions run on that thread's Looper, which
	 * must exist when the constructor runs.
	 */
	private Handler handler = new Handler();
	private Context context;
	private PeopleMsgTable msgTable;
	
	public PushClient(Context context, String host, int port) {
		this.context=context;
		this.host = host;
		this.port = port;
		msgTable = new PeopleMsgTable(context);

		// Both threads loop forever and wait while socket is null, so starting them before any
		// connection only leaves them idling.
		recvThread.start();
		sendThread.start();
	}

	public void Start(final int userId) {
		// Connecting runs on its own thread because Android rejects network calls on the main
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// While a socket is set, a further Start does nothing and its userId is
					// ignored.
					if (socket == null) {
						uid=userId;
						Connect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void Stop() {
		if (socket != null) {
			try {
				// cleared before closing: the receive thread, woken by the close, reconnects
				// while socket is still set
				Socket s = socket;
				socket = null;
				s.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void Connect() {
		// On the reconnect path the old socket is closed and a one-second pause follows before
		// dialing again, which spaces out retries while the server is unreachable.
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		try {
			socket = new Socket();
			InetSocketAddress isa = new InetSocketAddress(host, port);
			// Waits at most 1000 ms. On failure the exception is printed and socket stays an
			// unconnected Socket, so the receive thread's next read throws and calls Connect
			// again.
			socket.connect(isa, 1000);
			// The body is only the 4-byte uid, so encodeHeader writes body length 4 and the frame
			// is 12 bytes.
			Message register = new Message(Message.Register);
			register.encodeInt(uid);
			register.encodeHeader();
			SendMessage(register);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void SendMessage(Message message) {
		// put blocks, so a caller waiting on a full queue holds this client's lock until the send
		// thread frees a slot.
		synchronized (this) {
			try {
				sendQueue.put(message);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void ProcessMessage(Message message) {
		if (message.commandId() == Message.PushMsg) {
			int messageId = message.decodeInt();

			// The acknowledgement echoes the message id and is queued before the duplicate check,
			// so a resent push is still acknowledged.
			Message ack = new Message(Message.PushAck);
			ack.encodeInt(messageId);
			ack.encodeHeader();
			SendMessage(ack);
			if (messageId == lastMessageId) return;
			lastMessageId = messageId;
			
			// After the id the body holds an int that is skipped, the type, another skipped int,
			// the text length in bytes, then the UTF-8 text.
			message.decodeInt();
			final int messageType = message.decodeInt();
			message.decodeInt();
			int messageBodyLen = message.decodeInt();
			// If the stated length exceeds the remaining body, decodeString returns null and that
			// null is passed on to the action method.
			final String messageBody = message.decodeString(messageBodyLen);
			// The action runs on the handler's thread rather than the receive thread; types other
			// than 101 to 104 are dropped.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					if(messageType==101){
						match(messageBody);
					}else if(messageType == 102){
						startMatch(messageBody);
					}else if(messageType ==103){
						peopleTalk(messageBody);
					}else if(messageType ==104){
						peopleRefuse(messageBody);
					}
				}
			});
		}
	}

	private Thread recvThread = new Thread(new Runnable() {
		@Override
		public void run() {
			// One Message is reused for every frame; decodeHeader resets its read cursor each
			// time.
			Message message = new Message(0);
			
			for (;;) {
				if (socket == null) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				
				try {
					int len = 0, l = 0;
					// A read may return fewer bytes than asked, so this loops until the 8-byte
					// header is complete; a result of 0 or less ends the frame with an
					// IOException.
					while(len < Message.HeadLength){
						l = socket.getInputStream().read(message.data(), len, Message.HeadLength - len);
						if (l <= 0) throw new IOException();
						len += l;
					}
					// Rejects a command id outside 0 to 99 or a body over 1016 bytes, which keeps
					// every frame inside the 1024-byte buffer.
					if (!message.decodeHeader()) throw new IOException();
					// Continues up to length(), header plus body; for example, a 12-byte body ends
					// the frame at byte 20.
					while(len < message.length()){
						l = socket.getInputStream().read(message.data(), len, message.length() - len);
						if (l <= 0) throw new IOException();
						len += l;
					}

					ProcessMessage(message);
					
				} catch (Exception e) {
					e.printStackTrace();
					// Reconnects only while socket is still set; once Stop has cleared it, the
					// loop goes back to waiting.
					if (socket != null) Connect();
				}
			}
		}
	});

	private Thread sendThread = new Thread(new Runnable() {
		@Override
		public void run() {
			// Counts idle passes. A heartbeat is queued when the count is 0, 5, 10 and so on, so
			// the first idle pass sends one and then about one follows every five idle seconds.
			int timer = 0;

			for (;;) {
				if (socket == null) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				
				Message message = null;

				// take is called only after isEmpty reports a frame, so this thread never blocks
				// on an empty queue and can still send heartbeats.
				synchronized (this) {
					if (!sendQueue.isEmpty()) {
						try {
							message = sendQueue.take();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				if (message == null) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if (timer++ % 5 == 0) {
						Message heartbeat = new Message(Message.Heartbeat);
						// A heartbeat has no body, so its frame is the 8-byte header alone.
						heartbeat.encodeHeader();
						SendMessage(heartbeat);
					}

					continue;
				}

				try {
					// socket is read once, so a concurrent Stop that clears the field cannot cause
					// a null dereference here; a failed write is printed and the frame is lost.
					Socket s = socket;
					if (s != null) s.getOutputStream().write(message.data(), 0, message.length());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	});

	/**
	 * A frame is an 8-byte header of two little-endian ints, command id then body length, followed
	 * by the body, all held in one 1024-byte buffer. Writers append values and call encodeHeader
	 * last. Readers fill the buffer, call decodeHeader, then consume the body in order through a
	 * read cursor.
	 */
	public class Message {
		
		public final static int Heartbeat = 0;
		public final static int Register = 1;
		public final static int PushMsg = 2;
		public final static int PushAck = 3;
		
		public static final int HeadLength = 8;
		public static final int MaxLength = 1024;
	
		/**
		 * The encode methods do not check for space, so a caller must keep the body within 1016
		 * bytes.
		 */
		private byte[] _data = new byte[MaxLength];

		private int _commandId;
		private int _bodyLength;
		/**
		 * Body bytes already consumed by decodeInt and decodeString.
		 */
		private int _readLength;

		public Message(int commandId) {

			this._commandId = commandId;
			this._bodyLength = 0;
			this._readLength = 0;
		}

		public byte[] data() {
			return _data;
		}

		public int commandId() {
			return _commandId;
		}

		public int bodyLength() {
			return _bodyLength;
		}

		public int length() {
			return HeadLength + _bodyLength;
		}

		public void encodeHeader() {
			// Little-endian: for example, command 3 gives the bytes 3, 0, 0, 0, and a body length
			// of 4 gives 4, 0, 0, 0.
			_data[0] = (byte) ((_commandId >> 0) & 0xff);
			_data[1] = (byte) ((_commandId >> 8) & 0xff);
			_data[2] = (byte) ((_commandId >> 16) & 0xff);
			_data[3] = (byte) ((_commandId >> 24) & 0xff);
			_data[4] = (byte) ((_bodyLength >> 0) & 0xff);
			_data[5] = (byte) ((_bodyLength >> 8) & 0xff);
			_data[6] = (byte) ((_bodyLength >> 16) & 0xff);
			_data[7] = (byte) ((_bodyLength >> 24) & 0xff);
		}

		public boolean decodeHeader() {
			_commandId = (_data[0] & 0xff) << 0 | (_data[1] & 0xff) << 8 | (_data[2] & 0xff) << 16 | (_data[3] & 0xff) << 24;
			_bodyLength = (_data[4] & 0xff) << 0 | (_data[5] & 0xff) << 8 | (_data[6] & 0xff) << 16 | (_data[7] & 0xff) << 24;
			_readLength = 0;

			// The body limit is 1024 minus the 8 header bytes, so 1016.
			return _commandId >= 0 && _commandId < 100 && _bodyLength >= 0 && _bodyLength <= MaxLength - HeadLength;
		}

		public void encodeInt(int v) {
			// Appends after the current body end; for example, the first int takes bytes 8 to 11.
			int i = HeadLength + _bodyLength;
			_data[i + 0] = (byte) ((v >> 0) & 0xff);
			_data[i + 1] = (byte) ((v >> 8) & 0xff);
			_data[i + 2] = (byte) ((v >> 16) & 0xff);
			_data[i + 3] = (byte) ((v >> 24) & 0xff);
			_bodyLength += 4;
		}

		public int decodeInt() {
			// With fewer than 4 unread body bytes it returns 0 without moving the cursor, so a
			// short push body reads as zeros.
			if (_bodyLength - _readLength < 4) {
				return 0;
			}
			int i = HeadLength + _readLength;
			int v = (_data[i + 0] & 0xff) << 0 | (_data[i + 1] & 0xff) << 8 | (_data[i + 2] & 0xff) << 16
					| (_data[i + 3] & 0xff) << 24;
			_readLength += 4;
			return v;
		}

		public void encodeString(String v) {
			byte [] buff = null;
			try {
				buff = v.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (buff == null) return;
			// Copies the UTF-8 bytes, so the body grows by the byte count, not by the number of
			// characters.
			int p = HeadLength + _bodyLength;
			for (int i = 0; i < buff.length; i++) {
				_data[p + i] = buff[i];
			}
			_bodyLength += buff.length;
		}

		public String decodeString(int len) {
			// len counts bytes. The result is null when len is negative or larger than the unread
			// body.
			if (len < 0 || _bodyLength - _readLength < len) return null;
			int p = HeadLength + _readLength;
			String v = null;
			try {
				v = new String(_data, p, len, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			_readLength += len;
			return v;
		}
	}
	
	
	
	
	/**
	 * The body is split at its first two bars into tid, fname and msg. msg is Base64, is decoded
	 * with the platform default charset and is stored under uid with tid parsed as an integer;
	 * then the chat notice is raised and a broadcast with action PeopleTalkActivity is sent. A
	 * missing bar makes indexOf return -1 and substring throw, and that error goes to
	 * FaultCollectUtil like any other.
	 */
	private void peopleTalk(String messageBody){
		try{
		int index=messageBody.indexOf("|");
		String tid=messageBody.substring(0,index);
		String tmsg=messageBody.substring(index+1);
		int index2=tmsg.indexOf("|");
		String fname=tmsg.substring(0, index2);
		String msg=tmsg.substring(index2+1);
		
		//解码
		byte[] bytes=Base64Util.decode(msg);
		// An empty decode result is logged and nothing is stored or broadcast.
		if(bytes==null || bytes.length==0){
			Log.e("调试", "解码后为空");
			return;
		}
		String msg64=new String(bytes);
		msgTable.add(uid, Integer.valueOf(tid), fname, msg64);
		Cocos2dUtil.notifyMsg(true);
		Intent intent = new Intent();
		intent.setAction("PeopleTalkActivity");
		context.sendBroadcast(intent);
		}catch(Exception e){
			FaultCollectUtil.regAndSendErrRec(context, e);
		}
	}
	
	private void peopleRefuse(String messageBody){
		try{
		// A stored value of 1 under "jumpPeopleMatch" plus uid suppresses this screen; match
		// checks the same key.
		if(SharedPreferencesUtil.loadInt(context, "jumpPeopleMatch"+uid)!=1){
			Intent i=new Intent(context,PeopleRefuseActivity.class);
			i.putExtra("msg", messageBody);
			context.startActivity(i);
		}
		}catch(Exception e){
			FaultCollectUtil.regAndSendErrRec(context, e);
		}
	}
	
	private void match(String message){
		try
		{
			if(SharedPreferencesUtil.loadInt(context, "jumpPeopleMatch"+uid)!=1){
				ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE); 
	            // Reads the top activity of the front task. If the match screen is already
	            // showing, the text is broadcast to it rather than starting a second copy.
	            ComponentName cn1 = am.getRunningTasks(1).get(0).topActivity; 
	            Log.d("", "cls:"+cn1.getClassName());
	            if(cn1.getClassName().contains("PeopleMatchMsgActivity")){
					Intent i=new Intent("PeopleMatchMsgActivity");
					i.putExtra("msg", message);
					context.sendBroadcast(i);
				}else{
					Intent i=new Intent(context,PeopleMatchMsgActivity.class);
					i.putExtra("msg", message);
					context.startActivity(i);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void startMatch(String matchid){
		try{
		// A non-numeric id throws and is printed; an id of zero or less is ignored.
		if(Integer.valueOf(matchid)>0){
			MatchUtil.jumpPeopleMatchBefore(context,uid,Integer.valueOf(matchid));
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
