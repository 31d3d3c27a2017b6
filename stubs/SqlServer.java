// Stand-in for the customer's SQL Server: speaks enough TDS 7.1 for jTDS 1.3.1 on 127.0.0.1:1433 and
// hands every statement to an embedded H2 database in MSSQLServer mode, made from the schema file
// that ships with the kiosk (src/main/sql/sqlserver-schema.sql). Logs each statement it runs.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Accepts TDS connections on a background thread and serves each client on its own daemon thread,
 * with its own H2 connection. A client's messages are read, dispatched by type to the login, batch
 * or RPC handlers, and the reply tokens built in Tokens are written back in packets of at most
 * 4096 bytes. start must run before any client connects, because it loads the schema and holds one
 * connection open so that the in-memory database lives until stop closes it.
 */
public class SqlServer {
    private static final byte[] COLLATION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34};
    public final String url = "jdbc:h2:mem:kiosk" + System.nanoTime() + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;DB_CLOSE_DELAY=-1";
    private Connection keepOpen;
    private ServerSocket socket;
    private final Map<Integer, String> prepared = new HashMap<>();

    public void start() throws Exception {
        Class.forName("org.h2.Driver");
        keepOpen = DriverManager.getConnection(url);
        String schema = new String(Files.readAllBytes(Paths.get(System.getProperty("stubs.schema", "src/main/sql/sqlserver-schema.sql"))), StandardCharsets.UTF_8);
        try (Statement st = keepOpen.createStatement()) {
            for (String sql : schema.replaceAll("(?m)^--.*$", "").split(";")) {
                if (!sql.trim().isEmpty()) st.execute(sql);
            }
        }
        socket = new ServerSocket(Integer.getInteger("stubs.sqlPort", 1433), 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    Thread c = new Thread(() -> serve(s));
                    c.setDaemon(true);
                    c.setUncaughtExceptionHandler((th, e) -> e.printStackTrace());
                    c.start();
                } catch (Exception e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        try {
            if (socket != null) socket.close();
            if (keepOpen != null) keepOpen.close();
        } catch (Exception ignored) {
        }
    }

    /** For tests and data set-up: runs SQL on the server's database. */
    public Connection connect() throws Exception {
        return DriverManager.getConnection(url);
    }

    // ---- one client ----

    private void serve(Socket s) {
        try (Socket sock = s; Connection db = DriverManager.getConnection(url)) {
            DataInputStream in = new DataInputStream(sock.getInputStream());
            OutputStream out = sock.getOutputStream();
            while (true) {
                int[] type = new int[1];
                ByteBuffer msg = readMessage(in, type);
                Tokens reply = new Tokens();
                switch (type[0]) {
                    // Login accepts any user name and password without checking them, unlike SQL
                    // Server, which rejects logins it does not know.
                    case 0x10: login(msg, reply); break;
                    case 0x01: batch(db, ucs2(msg, msg.remaining() / 2), reply); break;
                    case 0x03: rpc(db, msg, reply); break;
                    // The request gets only a bare DONE, with no ENVCHANGE carrying a transaction
                    // descriptor and no transaction begun, unlike SQL Server.
                    case 0x0E: reply.done(0xFD, 0, 0, false); break; // transaction manager request
                    default: reply.error("unsupported TDS message " + type[0]);
                }
                writeMessage(out, reply.bytes());
            }
        } catch (EOFException e) {
            // client closed
        } catch (Exception e) {
            System.out.println("[sql] " + e);
            e.printStackTrace(System.out);
        }
    }

    private static ByteBuffer readMessage(DataInputStream in, int[] type) throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int status;
        do {
            byte[] head = new byte[8];
            in.readFully(head);
            type[0] = head[0] & 0xFF;
            status = head[1];
            int len = ((head[2] & 0xFF) << 8) | (head[3] & 0xFF);
            byte[] body = new byte[len - 8];
            in.readFully(body);
            data.write(body);
        } while ((status & 0x01) == 0);
        return ByteBuffer.wrap(data.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static void writeMessage(OutputStream out, byte[] data) throws Exception {
        int max = 4096 - 8, off = 0, id = 1;
        do {
            int n = Math.min(max, data.length - off);
            boolean last = off + n >= data.length;
            out.write(new byte[]{0x04, (byte) (last ? 1 : 0), (byte) ((n + 8) >> 8), (byte) (n + 8), 0, 0, (byte) id++, 0});
            out.write(data, off, n);
            off += n;
        } while (off < data.length);
        out.flush();
    }

    private static String ucs2(ByteBuffer b, int chars) {
        byte[] d = new byte[chars * 2];
        b.get(d);
        return new String(d, StandardCharsets.UTF_16LE);
    }

    private void login(ByteBuffer m, Tokens reply) {
        int dbOff = m.getShort(68) & 0xFFFF, dbLen = m.getShort(70) & 0xFFFF;
        m.position(dbOff);
        String database = ucs2(m, dbLen);
        reply.envChange(1, database);
        reply.out.write(0xE3);
        reply.short2(3 + COLLATION.length);
        reply.out.write(7);
        reply.out.write(COLLATION.length);
        reply.out.write(COLLATION, 0, COLLATION.length);
        reply.out.write(0);
        byte[] prog = "Microsoft SQL Server".getBytes(StandardCharsets.UTF_16LE);
        reply.out.write(0xAD);
        reply.short2(1 + 4 + 1 + prog.length + 4);
        reply.out.write(1);
        reply.out.write(new byte[]{0x71, 0, 0, 1}, 0, 4);
        reply.out.write(prog.length / 2);
        reply.out.write(prog, 0, prog.length);
        reply.out.write(new byte[]{8, 0, 0, 0}, 0, 4);
        reply.done(0xFD, 0, 0, false);
    }

    private void batch(Connection db, String sql, Tokens reply) {
        String trimmed = sql.trim();
        if (trimmed.startsWith("SELECT @@MAX_PRECISION")) {
            reply.intColumn("", 38);
            reply.done(0xFD, 0x10, 1, false);
            return;
        }
        // SET options are acknowledged but never applied, unlike SQL Server, which changes the
        // session's settings.
        if (trimmed.toUpperCase().startsWith("SET ")) {
            reply.done(0xFD, 0, 0, false);
            return;
        }
        try {
            if (trimmed.toUpperCase().matches("(?s)IF @@TRANCOUNT > 0 COMMIT.*")) db.commit();
            else if (trimmed.toUpperCase().matches("(?s)IF @@TRANCOUNT > 0 ROLLBACK.*")) db.rollback();
            else {
                System.out.println("[sql] " + trimmed);
                try (Statement st = db.createStatement()) {
                    // Statements run on H2 in its SQL Server mode, so T-SQL that H2 does not
                    // accept fails here even where SQL Server would run it.
                    result(st.execute(trimmed), st, reply, 0xFD);
                }
                return;
            }
            reply.done(0xFD, 0, 0, false);
        } catch (Exception e) {
            reply.error(e.getMessage());
        }
    }

    private void rpc(Connection db, ByteBuffer m, Tokens reply) throws Exception {
        int proc;
        if ((m.getShort() & 0xFFFF) == 0xFFFF) {
            proc = m.getShort() & 0xFFFF;
        } else {
            m.position(m.position() - 2);
            int n = m.getShort() & 0xFFFF;
            String name = ucs2(m, n);
            // Only sp_executesql, sp_prepare and sp_execute are recognised, by name or by id 10,
            // 11 or 12. Any other procedure gets an error, unlike SQL Server.
            proc = name.equalsIgnoreCase("sp_executesql") ? 10 : name.equalsIgnoreCase("sp_prepare") ? 11 : name.equalsIgnoreCase("sp_execute") ? 12 : -1;
        }
        m.getShort(); // option flags
        List<Object> params = new ArrayList<>();
        while (m.hasRemaining()) {
            int nameLen = m.get() & 0xFF;
            ucs2(m, nameLen);
            m.get(); // status
            params.add(value(m));
        }
        try {
            if (proc == 11) { // sp_prepare(@handle OUTPUT, @params, @stmt, @options)
                int handle;
                synchronized (prepared) {
                    // Handles are numbered from one in a map shared by every connection, whereas
                    // SQL Server scopes a prepared handle to the connection that made it.
                    handle = prepared.size() + 1;
                    prepared.put(handle, (String) params.get(2));
                }
                reply.returnInt(handle);
                reply.done(0xFE, 0, 0, false);
            } else if (proc == 12) { // sp_execute(@handle, values...)
                String sql;
                synchronized (prepared) {
                    sql = prepared.get(((Number) params.get(0)).intValue());
                }
                execute(db, sql, params.subList(1, params.size()), reply);
            } else if (proc == 10) { // sp_executesql(@stmt, @params, values...)
                execute(db, (String) params.get(0), params.subList(2, params.size()), reply);
            } else {
                reply.error("unsupported procedure " + proc);
            }
        } catch (Exception e) {
            reply.error(e.getMessage());
        }
    }

    private void execute(Connection db, String sql, List<Object> values, Tokens reply) throws Exception {
        String jdbc = sql.replaceAll("@P\\d+", "?");
        System.out.println("[sql] " + jdbc + " " + values.stream().map(v -> v instanceof byte[] ? "<" + ((byte[]) v).length + " bytes>" : String.valueOf(v)).collect(java.util.stream.Collectors.toList()));
        try (PreparedStatement ps = db.prepareStatement(jdbc)) {
            for (int i = 0; i < values.size(); i++) ps.setObject(i + 1, values.get(i));
            result(ps.execute(), ps, reply, 0xFF);
        }
        reply.done(0xFE, 0, 0, false);
    }

    private static void result(boolean isResult, Statement st, Tokens reply, int doneToken) throws Exception {
        if (isResult) {
            try (ResultSet rs = st.getResultSet()) {
                reply.results(rs);
                reply.done(doneToken, 0x10, reply.rows, false);
            }
        } else {
            reply.done(doneToken, 0x10, st.getUpdateCount(), false);
        }
    }

    // a parameter's TYPE_INFO and value
    private static Object value(ByteBuffer m) {
        int type = m.get() & 0xFF;
        switch (type) {
            case 0x26: case 0x68: case 0x6D: { // INTN, BITN, FLTN
                m.get();
                int len = m.get() & 0xFF;
                if (len == 0) return null;
                if (type == 0x68) return m.get() != 0;
                if (type == 0x6D) return len == 4 ? (double) m.getFloat() : m.getDouble();
                return len == 1 ? (long) (m.get() & 0xFF) : len == 2 ? (long) m.getShort() : len == 4 ? (long) m.getInt() : m.getLong();
            }
            case 0xE7: case 0xA7: case 0xA5: { // NVARCHAR, BIGVARCHAR, BIGVARBINARY
                m.getShort();
                if (type != 0xA5) m.position(m.position() + 5);
                int len = m.getShort() & 0xFFFF;
                if (len == 0xFFFF) return null;
                byte[] d = new byte[len];
                m.get(d);
                return type == 0xA5 ? d : new String(d, type == 0xE7 ? StandardCharsets.UTF_16LE : StandardCharsets.ISO_8859_1);
            }
            case 0x22: case 0x23: case 0x63: { // IMAGE, TEXT, NTEXT
                m.getInt();
                if (type != 0x22) m.position(m.position() + 5);
                int len = m.getInt();
                if (len < 0) return null;
                byte[] d = new byte[len];
                m.get(d);
                return type == 0x22 ? d : new String(d, type == 0x63 ? StandardCharsets.UTF_16LE : StandardCharsets.ISO_8859_1);
            }
            default:
                throw new IllegalArgumentException("unsupported parameter type " + type);
        }
    }

    // ---- reply tokens ----

    private static final class Tokens {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        int rows;

        byte[] bytes() {
            return out.toByteArray();
        }

        void short2(int v) {
            out.write(v);
            out.write(v >> 8);
        }

        void int4(int v) {
            short2(v);
            short2(v >> 16);
        }

        void bvarchar(String s) {
            byte[] d = s.getBytes(StandardCharsets.UTF_16LE);
            out.write(s.length());
            out.write(d, 0, d.length);
        }

        void envChange(int type, String value) {
            out.write(0xE3);
            short2(1 + 1 + value.length() * 2 + 1);
            out.write(type);
            bvarchar(value);
            out.write(0);
        }

        void done(int token, int status, int count, boolean error) {
            out.write(token);
            short2(status | (error ? 0x02 : 0));
            short2(0xC1);
            int4(count);
        }

        void error(String message) {
            String msg = message == null ? "error" : message;
            Tokens t = new Tokens();
            // Every error goes out as number 50000, state 1, class 16, whatever its cause, unlike
            // SQL Server, which reports the specific error number and severity.
            t.int4(50000);
            t.out.write(1);
            t.out.write(16);
            t.short2(msg.length());
            byte[] d = msg.getBytes(StandardCharsets.UTF_16LE);
            t.out.write(d, 0, d.length);
            t.bvarchar("stubs");
            t.bvarchar("");
            t.short2(1);
            out.write(0xAA);
            short2(t.out.size());
            out.write(t.bytes(), 0, t.out.size());
            done(0xFD, 0, 0, true);
            System.out.println("[sql] error: " + msg);
        }

        void returnInt(int v) {
            out.write(0xAC);
            short2(0);
            bvarchar("@handle");
            out.write(1);
            short2(0);
            short2(0);
            out.write(0x26);
            out.write(4);
            out.write(4);
            int4(v);
        }

        void intColumn(String name, int v) {
            out.write(0x81);
            short2(1);
            short2(0);
            short2(0);
            out.write(0x26);
            out.write(4);
            bvarchar(name);
            out.write(0xD1);
            out.write(4);
            int4(v);
        }

        void results(ResultSet rs) throws Exception {
            ResultSetMetaData md = rs.getMetaData();
            int n = md.getColumnCount();
            int[] kinds = new int[n];
            out.write(0x81);
            short2(n);
            for (int i = 1; i <= n; i++) {
                int t = md.getColumnType(i);
                short2(0);
                short2(0x09); // nullable, updatable unknown
                if (t == Types.INTEGER || t == Types.SMALLINT || t == Types.TINYINT || t == Types.BIGINT) {
                    kinds[i - 1] = 'I';
                    out.write(0x26);
                    out.write(t == Types.BIGINT ? 8 : 4);
                } else if (t == Types.BOOLEAN || t == Types.BIT) {
                    kinds[i - 1] = 'B';
                    out.write(0x68);
                    out.write(1);
                } else if (t == Types.BINARY || t == Types.VARBINARY || t == Types.LONGVARBINARY || t == Types.BLOB) {
                    kinds[i - 1] = 'V';
                    out.write(0xA5);
                    short2(8000);
                } else {
                    kinds[i - 1] = 'S';
                    out.write(0xE7);
                    short2(8000);
                    out.write(COLLATION, 0, COLLATION.length);
                }
                bvarchar(md.getColumnLabel(i));
            }
            while (rs.next()) {
                rows++;
                out.write(0xD1);
                for (int i = 1; i <= n; i++) {
                    Object v = rs.getObject(i);
                    switch (kinds[i - 1]) {
                        case 'I':
                            if (v == null) { out.write(0); break; }
                            int size = md.getColumnType(i) == Types.BIGINT ? 8 : 4;
                            out.write(size);
                            long l = ((Number) v).longValue();
                            int4((int) l);
                            if (size == 8) int4((int) (l >> 32));
                            break;
                        case 'B':
                            if (v == null) { out.write(0); break; }
                            out.write(1);
                            out.write(Boolean.TRUE.equals(v) ? 1 : 0);
                            break;
                        case 'V': {
                            byte[] d = rs.getBytes(i);
                            if (d == null) { short2(0xFFFF); break; }
                            short2(d.length);
                            out.write(d, 0, d.length);
                            break;
                        }
                        default: {
                            String s = rs.getString(i);
                            if (s == null) { short2(0xFFFF); break; }
                            byte[] d = s.getBytes(StandardCharsets.UTF_16LE);
                            short2(d.length);
                            out.write(d, 0, d.length);
                        }
                    }
                }
            }
        }
    }
}
