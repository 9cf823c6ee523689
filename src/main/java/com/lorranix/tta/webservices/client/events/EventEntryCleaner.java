/*
 * A Runnable that, when run, removes the event list stored under one session id from a shared map.
 */
package com.lorranix.tta.webservices.client.events;

import java.util.List;
import java.util.Map;

class EventEntryCleaner implements Runnable {

  Map<String, List<WSVEvent>> m_map;
   String id;
   
   public EventEntryCleaner(Map<String, List<WSVEvent>> map, String session) {
      id = session;
      m_map = map;
   }
   public void run() {
      m_map.remove(id);
   }
}
