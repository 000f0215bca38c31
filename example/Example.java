/*
 * Runs as either a publisher or a subscriber of one record service, over a Session built from a
 * config file. As a publisher, it loads item lines from a file and creates a record for each when
 * the service initializes. It then queues each line typed on standard input as a session event
 * that sends an update, and client inserts set fields the same way. As a subscriber, it opens the
 * named items and prints images, updates and state changes as the callbacks arrive. The set method
 * turns FIELD=VALUE text into record fields for both updates and inserts.
 */
import com.selnono.sfc.ServerClient;
import com.selnono.sfc.Session;
import com.selnono.sfc.SessionClient;
import com.selnono.sfc.SessionException;
import com.selnono.sfc.realtime.general.FidDefinition;
import com.selnono.sfc.realtime.general.PubInsertRequest;
import com.selnono.sfc.realtime.general.RTField;
import com.selnono.sfc.realtime.general.RTFieldUpdateList;
import com.selnono.sfc.realtime.general.RTRecord;
import com.selnono.sfc.realtime.general.RTRecordClient;
import com.selnono.sfc.realtime.general.RTRecordImpl;
import com.selnono.sfc.realtime.general.RTRecordService;
import com.selnono.sfc.realtime.general.RTRecordServiceClient;
import com.selnono.sfc.realtime.general.RTRecordServiceImpl;
import com.selnono.sfc.realtime.general.RTRecordServiceImplClient;
import com.selnono.sfc.realtime.general.RTRecordServiceImplInteractiveClient;
import com.selnono.utility.ObjectId;
import com.selnono.utility.config.XConfigDb;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An application of the library with two roles:
 * <pre>
 *   publish CONFIG RECORDS   publishes the records of the file, answers inserts, and sends an
 *                            update for each line ITEM FIELD=VALUE ... typed on standard input
 *   subscribe CONFIG ITEM... prints the images, updates and states of the items
 * </pre>
 */
public class Example implements SessionClient, ServerClient, RTRecordClient, RTRecordServiceClient,
  RTRecordServiceImplClient, RTRecordServiceImplInteractiveClient
{
  /**
   * Matches one FIELD=VALUE pair, where the value is either a double-quoted run that may hold
   * spaces or a run of non-space characters; in `BID=1.5 NAME="A B"` it finds BID with 1.5 and
   * NAME with "A B".
   */
  static final Pattern FIELD = Pattern.compile("(\\w+)=(\"[^\"]*\"|\\S+)");

  /**
   * Raw item lines from the records file, without blank and # lines; processServiceInitialized
   * takes the first word of each as the item name.
   */
  Vector records = new Vector();

  public static void main(String[] args) throws Exception
  {
    // Needs a role, a config file and at least one more argument: the records file for publish, or
    // the first item for subscribe.
    if (args.length < 3 || !(args[0].equals("publish") || args[0].equals("subscribe")))
    {
      System.err.println("Usage: Example publish CONFIG RECORDS | Example subscribe CONFIG ITEM...");
      System.exit(2);
    }
    XConfigDb db = new XConfigDb();
    try (FileInputStream in = new FileInputStream(args[1]))
    {
      db.load(in);
    }
    catch (IOException e)
    {
      System.err.println("Cannot read the config file " + args[1] + ": " + e.getMessage());
      System.exit(1);
    }
    boolean publish = args[0].equals("publish");
    // The role picks the server type before Session.create reads the config: publish uses ssl,
    // subscribe uses sapi.
    db.addVariable("Session.serverType", publish ? "ssl" : "sapi");
    // The service name is the Session entry's service variable, or MYPUB when it is unset.
    String service = db.variable(new ObjectId("Session"), "service", "MYPUB").toString();
    Example example = new Example();
    Session session;
    try
    {
      session = Session.create(db);
    }
    catch (SessionException e)
    {
      // The cause's message is appended right after the exception's own, with no separator.
      System.err.println(e.getMessage() + (e.getCause() == null ? "" : e.getCause().getMessage()));
      System.exit(1);
      // Lets session count as definitely assigned after the try, since the compiler does not know
      // exit never returns.
      return;
    }
    session.addClient(example);
    if (publish)
    {
      try (BufferedReader in = new BufferedReader(new FileReader(args[2])))
      {
        // Only a line whose first character is # is skipped, so an indented "  # x" line is kept
        // as a record.
        for (String line; (line = in.readLine()) != null; )
          if (!line.trim().isEmpty() && !line.startsWith("#"))
            example.records.add(line);
      }
      session.addServerClient(example);
      RTRecordServiceImpl impl = session.getRecordServiceImpl(service);
      // The same object is added under both client interfaces; the casts choose which addClient
      // overload is called.
      impl.addClient((RTRecordServiceImplClient)example);
      impl.addClient((RTRecordServiceImplInteractiveClient)example);
      BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
      // Keeps reading until standard input ends.
      for (String line; (line = in.readLine()) != null; )
      {
        // Copied into an effectively final variable so the lambda can capture it, because the loop
        // variable is reassigned on each pass.
        String update = line;
        // Blank lines are ignored; each other line is passed to session.addEvent instead of being
        // sent from this reading thread.
        if (!update.trim().isEmpty())
          session.addEvent(() -> example.update(impl, update));
      }
    }
    else
    {
      RTRecordService records = session.getRecordService(service);
      records.addClient((RTRecordServiceClient)example);
      // Each argument from the third on is opened as an item of the service.
      for (int i = 2; i < args.length; i++)
        records.rtRecord(args[i], (RTRecordClient)example);
      // a service the server does not announce stays down
      Thread.sleep(3000);
      // A service still stale after the wait is reported once.
      if (records.stale())
        System.out.println("Service " + service + " is not available: " + records.text());
    }
  }

  /**
   * Sets the fields of a line ITEM FIELD=VALUE ... in the record.
   *
   * @return the fields that were set
   */
  static RTFieldUpdateList set(RTRecordImpl rec, String line)
  {
    // Each pair whose field name the service's dictionary knows is written into the record, and a
    // missing field is created first. Unknown names are printed and skipped. The leading item word
    // has no = and so is not matched.
    RTFieldUpdateList list = new RTFieldUpdateList(rec);
    for (Matcher m = FIELD.matcher(line); m.find(); )
    {
      FidDefinition def = rec.service().fidDb().fidDef(m.group(1));
      if (def == null)
      {
        System.out.println("Unknown field " + m.group(1));
        continue;
      }
      RTField f = rec.field(def.fid());
      if (f == null)
        rec.putField(f = new RTField(def));
      // All quote marks are stripped, so "A B" is stored as A B.
      f.set(m.group(2).replace("\"", ""));
      list.putField(f);
    }
    return list;
  }

  void update(RTRecordServiceImpl impl, String line)
  {
    // The first word names the item; for `IBM BID=10` the item is IBM, and set then finds only
    // BID=10.
    String item = line.trim().split("\\s+")[0];
    RTRecordImpl rec = impl.rtRecordImpl(item);
    if (rec == null)
    {
      System.out.println("Unknown item " + item);
      return;
    }
    // The tick is indicated before the fields are set and the update is completed, the same order
    // processInsertRequest uses.
    rec.indicateUpdateTick();
    rec.indicateUpdateComplete(set(rec, line));
    System.out.println("Sent update of " + item);
  }

  static String fields(Enumeration e)
  {
    StringBuilder sb = new StringBuilder();
    while (e.hasMoreElements())
    {
      RTField f = (RTField)e.nextElement();
      // Each field is printed as name=value with its value trimmed and a space before each pair,
      // for example ` BID=10 ASK=11`.
      sb.append(' ').append(f.name()).append('=').append(f.string().trim());
    }
    return sb.toString();
  }

  public void processServiceInitialized(RTRecordServiceImpl impl)
  {
    for (Object line : records)
    {
      // Each line's first word becomes a record, which is filled and synced; the service itself is
      // synced only after all records exist.
      RTRecordImpl rec = impl.newRTRecordImpl(((String)line).trim().split("\\s+")[0]);
      set(rec, (String)line);
      rec.indicateSync(false, "");
    }
    impl.indicateSync("Publishing");
    System.out.println("Publishing " + records.size() + " records on " + impl.name());
  }

  public void processServiceInfo(RTRecordServiceImpl impl, String text) { System.out.println(impl.name() + ": " + text); }
  public void processServiceInactive(RTRecordServiceImpl impl, String text) { System.out.println(impl.name() + " inactive: " + text); }

  public void processNewRecordImpl(RTRecordServiceImpl impl, RTRecordImpl rec)
  {
    rec.indicateInactive("Item not available.");
  }

  public void processInsertRequest(RTRecordServiceImpl impl, PubInsertRequest request)
  {
    // The insert data is decoded with the platform default charset and parsed like a
    // standard-input line. An unknown symbol fails the request; otherwise the update is sent
    // before success is indicated.
    RTRecordImpl rec = impl.rtRecordImpl(request.symbol());
    System.out.println("Insert to " + request.symbol() + ": " + new String(request.data()));
    if (rec == null)
      request.indicateFailed("Item not available.");
    else
    {
      rec.indicateUpdateTick();
      rec.indicateUpdateComplete(set(rec, new String(request.data())));
      request.indicateSucceeded(request.symbol());
    }
  }

  public void processSessionInfo(Session s, String text) { System.out.println("Session info: " + text); }
  public void processSessionUp(Session s, String location) { System.out.println("Session up at " + location); }
  public void processSessionDown(Session s, String location, String reason) { System.out.println("Session down: " + reason); }
  public void processClientSessionAccepted(Session s, String location) { System.out.println("Client session from " + location); }
  public void processClientSessionDisconnected(Session s, String location, String text) { System.out.println("Client session from " + location + " ended: " + text); }
  public void processClientSessionRejected(Session s, String location, String text) { System.out.println("Client session from " + location + " rejected: " + text); }

  public void processServiceInfo(RTRecordService s) { }
  public void processServiceSync(RTRecordService s) { System.out.println("Service " + s.name() + " is up"); }
  public void processServiceStale(RTRecordService s) { System.out.println("Service " + s.name() + " is not available: " + s.text()); }
  public void processServiceInactive(RTRecordService s) { System.out.println("Service " + s.name() + " is inactive: " + s.text()); }

  /**
   * Images and resyncs print every field of the record, while completed updates print only the
   * fields that changed.
   */
  public void processRecordSync(RTRecord r) { System.out.println(r.symbol() + " image:" + fields(r.elements())); }
  /**
   * Single ticks print nothing; their fields are printed once the update completes.
   */
  public void processUpdate(RTRecord r, int tickType) { }
  public void processUpdateComplete(RTRecord r) { System.out.println(r.symbol() + " update:" + fields(r.updatedElements())); }
  public void processRecordResync(RTRecord r) { }
  public void processResyncComplete(RTRecord r) { System.out.println(r.symbol() + " image:" + fields(r.elements())); }
  public void processRecordInfo(RTRecord r) { System.out.println(r.symbol() + " info: " + r.text()); }
  public void processRecordStale(RTRecord r) { System.out.println(r.symbol() + " stale: " + r.text()); }
  public void processRecordNotStale(RTRecord r) { System.out.println(r.symbol() + " not stale"); }
  public void processRecordInactive(RTRecord r) { System.out.println(r.symbol() + " inactive: " + r.text()); }
}
