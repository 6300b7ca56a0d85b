/*
 * Checks from JavaScript whether a TCP host and port accept a connection. connect opens a
 * throwaway socket, waits up to ten seconds, and settles the promise with the outcome.
 */
package net.rensatix.selretra;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.net.InetSocketAddress;
import java.net.Socket;

public class RNTCPClient extends ReactContextBaseJavaModule {

      public RNTCPClient(ReactApplicationContext reactContext) {
          super(reactContext);
      }
      
      @Override
      public String getName() {
          return "RNTCPClient";
      }
     
    
      @ReactMethod 
      public void connect(String host,Integer port,Promise promise) {

          // The socket is closed once connect settles the promise, whether it succeeded or failed.
          try (Socket socket=new Socket()) {

              // A null port fails when it is unboxed, and a port outside 0–65535 is refused by the
              // constructor; both reach the outer catch and reject.
              InetSocketAddress socketAddress = new InetSocketAddress(host,port);
              try {
    
                  // The timeout is in milliseconds, so an unreachable host rejects after 10 s. An
                  // unresolvable host also fails here.
                  socket.connect(socketAddress,10000);
                  promise.resolve("");

                } catch(Exception e) {
                    System.out.println( e.getMessage());
                  promise.reject(e);
                }
          } catch(Exception e) {
              System.out.println( e.getMessage());
            promise.reject(e);
          }
      }
  }
