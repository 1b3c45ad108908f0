package thread;

import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;

public class SocketSendService {

    private static PrintWriter bw = null;

    private static final String TAG = "SocketSendService";

    /**
     * @return 返回消息发送状态  true or false
     */
    public static boolean sendMessage(Socket socket, String message) {
        boolean isSucess = false;
        try {
            if (socket != null && SocketReceiveThread.Connected) {
                // The writer is not closed, because closing a socket's output stream closes the
                // socket.
                bw = new PrintWriter(socket.getOutputStream());
                bw.println(message);
                bw.flush();
                if (bw.checkError()) {
                    return false;
                }
            }
            // Also true when nothing was written because the socket is null or not connected. A
            // failed write or an IOException yields false.
            isSucess = true;
        } catch (IOException e) {
            Log.i("", "", e);
        }

        return isSucess;
    }
}
