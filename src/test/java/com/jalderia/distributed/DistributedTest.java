/*
 * Tests the distributed module end to end, using the admin client and the DAOs. Each test seeds
 * departments and users with SQL and registers nodes through the node pages. It then either runs a
 * job bean directly or drives the switch pages, and polls the database until rows appear or drain.
 * A loopback HTTP server, started once for the class, is the server URL of every node added here.
 * It records each request URI and body in two static lists. Those lists are never cleared, so
 * assertions on them use contains or anyMatch rather than exact sizes.
 */
package com.jalderia.distributed;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import com.jalderia.AppServer;
import com.jalderia.in.InterfaceTest;
import com.jalderia.in.InterfaceUser;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.OrganDao;
import com.sun.net.httpserver.HttpServer;

import net.cyan.nest.BeanContainer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The distributed part: the node page, the node jobs and the two filters that send a request to the node that
 * serves it (here a small HTTP server on this machine stands for the other node).
 */
public class DistributedTest
{
    /**
     * Loopback server that every node saved through addNode gets as its server URL; set in
     * startOtherNode and stopped in stopOtherNode.
     */
    private static HttpServer otherNode;

    /**
     * Request URIs, as path plus query, that the loopback server received. It is a
     * CopyOnWriteArrayList because the server's own thread adds to it while the test thread reads
     * it.
     */
    private static final List<String> NODE_REQUESTS = new CopyOnWriteArrayList<>();

    /**
     * Request bodies decoded as UTF-8, one per request, each added right after its URI; a GET adds
     * an empty string.
     */
    private static final List<String> NODE_BODIES = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startOtherNode() throws Exception
    {
        // Port 0 makes the system pick a free port, which otherNodeUrl reads back; backlog 0 means
        // the system default.
        otherNode = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A single handler serves every path: it records the request, then answers 200. The body
        // is "ok" for /sso/internal calls and "node answer" plus the path otherwise. For example,
        // GET /tedgeswest/list?x=1 gets "node answer /tedgeswest/list", since getPath drops the
        // query.
        otherNode.createContext("/", exchange ->
        {
            String uri = exchange.getRequestURI().toString();
            NODE_REQUESTS.add(uri);
            // The body is read fully before responding, so a posted form can later be checked in
            // NODE_BODIES.
            NODE_BODIES.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = (uri.startsWith("/sso/internal") ? "ok" : "node answer " + exchange.getRequestURI().getPath())
                    .getBytes(StandardCharsets.UTF_8);
            // Only the sso call sets the NODESESSION cookie, the same name each node is saved with
            // as entity.sessionCookieName in addNode.
            if (uri.startsWith("/sso/internal"))
                exchange.getResponseHeaders().add("Set-Cookie", "NODESESSION=n42; Path=/");
            // A known positive length makes the response fixed-length rather than chunked; both
            // possible bodies are non-empty.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            // Closing the exchange completes the response; without it the client would keep
            // waiting for the end of the body.
            exchange.close();
        });
        otherNode.start();
    }

    @AfterClass
    public static void stopOtherNode()
    {
        // A delay of 0 stops at once, without waiting for exchanges still in progress.
        otherNode.stop(0);
    }

    private static String otherNodeUrl()
    {
        // Valid only while the server is bound, that is, between startOtherNode and stopOtherNode.
        return "http://127.0.0.1:" + otherNode.getAddress().getPort();
    }

    /**
     * Adds a node through the node page and gives it the departments; returns it.
     */
    private static Node addNode(AppServer.Client admin, String name, int nodeNo, String mode, String dtPath,
                                Integer... deptIds) throws Exception
    {
        // The prefix is nodeNo*10 and the database is "node"+nodeNo; for example, 81 gives prefix
        // 810 and dbName node81. The schemas the tests query afterwards, such as NODE_81_SYN,
        // carry the same number.
        admin.post("/distributed/node/save", "entity.nodeName", name, "entity.nodeNo", String.valueOf(nodeNo),
                "entity.prefix", String.valueOf(nodeNo * 10), "entity.dbName", "node" + nodeNo,
                "entity.serverUrl", otherNodeUrl(), "entity.mode", mode, "entity.sessionCookieName", "NODESESSION",
                "entity.dtPath", dtPath);
        assertEquals(200, admin.getStatus());
        DistributeDao dao = Tools.getBean(DistributeDao.class);
        // The save page returns no id, so the node is found by name among all nodes. If no name
        // matches, node stays null and getNodeId below throws NullPointerException; with duplicate
        // names the last match wins.
        Node node = null;
        for (Node n : dao.getAllNodes())
        {
            if (name.equals(n.getNodeName()))
                node = n;
        }
        // Joins the ids with commas: (9970015) gives "9970015", (1, 2) gives "1,2", and no ids
        // give an empty string.
        StringBuilder ids = new StringBuilder();
        for (Integer deptId : deptIds)
            ids.append(ids.length() > 0 ? "," : "").append(deptId);
        // Departments are saved and then the node is initialised; each call must answer 200, so a
        // failure stops the test before the node is returned.
        admin.post("/distributed/node/saveDepts", "nodeId", node.getNodeId().toString(), "deptIds", ids.toString());
        assertEquals(200, admin.getStatus());
        admin.get("/distributed/node/initNode?nodeId=" + node.getNodeId());
        assertEquals(200, admin.getStatus());
        return node;
    }

    /**
     * Department deptId sits under parent 1, with LEFTVALUE deptId and RIGHTVALUE deptId+1; for
     * example, 9970003 spans 9970003 to 9970004. Its name, bound as :2, serves as both full and
     * short name. The user's name and login are both loginName, and no PFUSERDEPT row is written,
     * so the user belongs to no department yet.
     */
    private static void addDeptWithUser(int deptId, int userId, String loginName) throws Exception
    {
        DistributeDao dao = Tools.getBean(DistributeDao.class);
        dao.executeSql("insert into PFDEPT (DEPTID, DEPTNAME, SHORTNAME, PARENTDEPTID, LEFTVALUE, RIGHTVALUE, "
                + "ORDERID, DEPTLEVEL, STATE) values (:1, :2, :2, 1, :1, :3, 9, 0, 0)", deptId, "部门" + deptId, deptId + 1);
        dao.executeSql("insert into PFUSER (USERID, USERNAME, LOGINNAME, PASSWORD, STATE, TYPE, SORTID) "
                + "values (:1, :2, :2, 'x', 0, 0, 9)", userId, loginName);
    }

    /**
     * Uses one id for both department and user, then adds the membership row that makes that
     * department the user's default one.
     */
    private static void addDeptWithMember(int id, String loginName) throws Exception
    {
        addDeptWithUser(id, id, loginName);
        Tools.getBean(DistributeDao.class).executeSql("insert into PFUSERDEPT (USERID, DEPTID, ORDERID, USERORDER, "
                + "DEFAULTDEPT) values (:1, :1, 1, 1, true)", id);
    }

    /**
     * Returns the first value of a scalar query, such as a count, as an int.
     */
    private static int count(String sql, Object... args) throws Exception
    {
        Number n = Tools.getBean(DistributeDao.class).sqlQueryFirst(sql, args);
        return n.intValue();
    }

    /**
     * Polls up to 100 times with 200 ms pauses, about 20 s in all. It then evaluates the condition
     * once more, so a timeout fails with the given label as the message. The condition runs at
     * most 101 times.
     */
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception
    {
        for (int i = 0; i < 100 && !condition.call(); i++)
            Thread.sleep(200);
        assertTrue(what, condition.call());
    }

    /**
     * Once the synchronizer of the queue schema runs, a document of the department is there and a delete of it is
     * queued: the synchronizer applies the delete to the target.
     */
    private static void assertQueuedDeleteApplied(String schema, int deptId) throws Exception
    {
        DistributeDao dao = Tools.getBean(DistributeDao.class);
        // For schema NODE_81_SYN this waits for trigger DS_NODE_81_SYN_ODFLOWINSTANCE before any
        // row is inserted.
        waitFor("trigger of " + schema, () -> count("select count(*) from INFORMATION_SCHEMA.TRIGGERS where "
                + "TRIGGER_NAME=:1", "DS_" + schema + "_ODFLOWINSTANCE") > 0);
        // The document's id equals the department id, so one number identifies both the document
        // and its queue row.
        dao.executeSql("insert into ODFLOWINSTANCE (INSTANCEID, DEPTID, TITLE) values (:1, :1, 'tedges')", deptId);
        // Queue row in the schema's own ODFLOWINSTANCE table; per this method's contract it is the
        // delete of the document inserted just above.
        dao.executeSql("insert into " + schema + ".ODFLOWINSTANCE (SYNACTION_, INSTANCEID) values (3, :1)", deptId);
        // The sum is 0 only when the document is gone and the whole queue table is empty. Any
        // other row left in that queue would also keep it above 0.
        waitFor("delete applied", () -> count("select count(*) from ODFLOWINSTANCE where INSTANCEID=:1", deptId)
                + count("select count(*) from " + schema + ".ODFLOWINSTANCE") == 0);
    }

    @Test
    public void distributedStartSynchronizesTheNodesAndTheirInitialData() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        addDeptWithMember(9970011, "tedges_east");
        // SELF mode with an empty dtPath and the single department seeded just before.
        Node node = addNode(admin, "东区节点", 81, "SELF", "", 9970011);
        // Creates the start bean through the container and runs it on the test thread.
        BeanContainer.getContainer().create(DistributedStart.class).run();
        assertQueuedDeleteApplied("NODE_81_SYN", 9970011);

        // initData is requested only once the NODE_81_SYN schema holds a PFUSERDEPT table.
        waitFor("init queue", () -> count("select count(*) from INFORMATION_SCHEMA.TABLES where TABLE_SCHEMA="
                + "'NODE_81_SYN' and TABLE_NAME='PFUSERDEPT'") == 1);
        admin.get("/distributed/node/initData?nodeId=" + node.getNodeId());
        assertEquals(200, admin.getStatus());
        // The DataInitProgressInfo progress must already read 1.0 by the time initData has
        // answered.
        String progress = admin.get("/net/cyan/arachne/progress?type=DataInitProgressInfo");
        assertTrue(progress, progress.contains("\"percentage\":1.0"));
        // Both queue tables must end up empty for the count sum to reach 0.
        waitFor("initial data copied", () -> count("select count(*) from NODE_81_SYN.PFUSER")
                + count("select count(*) from NODE_81_SYN.PFUSERDEPT") == 0);
    }

    @Test
    public void nodeBakJobBacksUpTheDocumentsOfEachNode() throws Exception
    {
        addNode(AppServer.admin(), "备份节点", 83, "SELF", "", 9970013);
        // The backup job runs once; its queue schema carries the _B suffix, checked below.
        BeanContainer.getContainer().create(NodeBakJob.class).run();
        assertQueuedDeleteApplied("NODE_83_SYN_B", 9970013);
    }

    @Test
    public void switchCopiesTheUsersAndDocumentsThenMovesTheDepartmentsToTheOtherNode() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        DistributeDao dao = Tools.getBean(DistributeDao.class);
        addDeptWithMember(9970015, "tedges_move");
        // A document of the department that the switch will move.
        dao.executeSql("insert into ODFLOWINSTANCE (INSTANCEID, DEPTID, TITLE) values (9970015, 9970015, 'x')");
        Node from = addNode(admin, "迁出节点", 85, "SELF", "", 9970015);
        Node to = addNode(admin, "迁入节点", 86, "SELF", "", 9970016);
        admin.post("/distributed/switch/save", "entity.switchName", "迁移任务tedges2", "entity.fromNodeId",
                from.getNodeId().toString(), "entity.toNodeId", to.getNodeId().toString());
        SwitchDao switchDao = Tools.getBean(SwitchDao.class);
        SwitchJob job = null;
        // The switch is found by name and reloaded through SwitchDao before its departments are
        // replaced.
        for (SwitchJob j : dao.getAllEntities(SwitchJob.class))
        {
            if ("迁移任务tedges2".equals(j.getSwitchName()))
                job = switchDao.getSwitchJob(j.getSwitchId());
        }
        // Wraps the one-element immutable List.of in a mutable ArrayList.
        job.setDepts(new java.util.ArrayList<>(List.of(Tools.getBean(OrganDao.class).getDept(9970015))));
        switchDao.update(job);

        admin.post("/distributed/switch/startSwitch", "switchId", job.getSwitchId().toString());
        assertEquals(200, admin.getStatus());
        // Waits until the rows of NODE_85_SYN_S.DTRECORDCOUNT with RECORDCOUNT 1 have SYNEDCOUNT
        // values summing to 2. coalesce turns an empty sum into 0.
        waitFor("users and documents copied", () -> count("select coalesce(sum(SYNEDCOUNT), 0) from NODE_85_SYN_S.DTRECORDCOUNT "
                + "where RECORDCOUNT=1") == 2);

        // After finish, the state is SUCCESS and the department belongs only to the target node,
        // in both the node table and each node's DTDEPTS.
        admin.post("/distributed/switch/finishSwitch", "switchId", job.getSwitchId().toString());
        assertEquals(200, admin.getStatus());
        assertEquals(SwitchState.SUCCESS, switchDao.getSwitchJob(job.getSwitchId()).getState());
        assertEquals(List.of(), dao.getDeptIdsInNode(from.getNodeId()));
        assertEquals(List.of(9970015), dao.getDeptIdsInNode(to.getNodeId()));
        assertEquals(0, count("select count(*) from NODE_85_SYN.DTDEPTS"));
        assertEquals(1, count("select count(*) from NODE_86_SYN.DTDEPTS where DEPTID=9970015"));
    }

    @Test
    public void nodeIsAddedGivenDepartmentsAndInitialised() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        addDeptWithMember(9970001, "tedges_north");
        Node node = addNode(admin, "北区节点", 71, "SELF", "", 9970001);

        String list = admin.get("/distributed/node");
        assertTrue(list, list.contains("北区节点"));
        assertEquals(List.of(9970001), Tools.getBean(DistributeDao.class).getDeptIdsInNode(node.getNodeId()));

        // The member user reaches the node's DTUSERS, and the department reaches the backup
        // schema's DTDEPTS.
        assertEquals(1, count("select count(*) from NODE_71_SYN.DTUSERS where USERID=9970001"));
        assertEquals(1, count("select count(*) from NODE_71_SYN_B.DTDEPTS where DEPTID=9970001"));
    }

    @Test
    public void nodeIsInitialisedWhileTheSynchronizersOfManyNodesStart() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        // Saves 14 nodes, numbered 101 to 114, without a server URL. Adding node 115 through
        // addNode must still answer 200 at every step.
        for (int n = 101; n < 115; n++)
        {
            admin.post("/distributed/node/save", "entity.nodeName", "批量节点" + n, "entity.nodeNo", String.valueOf(n),
                    "entity.prefix", String.valueOf(n * 10), "entity.dbName", "node" + n, "entity.mode", "SELF");
            assertEquals(200, admin.getStatus());
        }
        addNode(admin, "批量节点115", 115, "SELF", "", 9970030);
    }

    @Test
    public void refreshJobAddsAUserWhoJoinsADepartmentOfANode() throws Exception
    {
        AppServer.url("/");
        AppServer.Client admin = AppServer.admin();
        // The user starts with no membership row, so the first run must not put him into DTUSERS.
        addDeptWithUser(9970003, 9970003, "tedges_south");
        addNode(admin, "南区节点", 73, "SELF", "", 9970003);
        NodeUserRefreshJob job = BeanContainer.getContainer().create(NodeUserRefreshJob.class);
        job.run();
        assertEquals(0, count("select count(*) from NODE_73_SYN.DTUSERS where USERID=9970003"));

        // Once he joins the node's department, the same job instance run again adds him;
        // NODE_SYN_S.PFUSERDEPT must stay empty.
        Tools.getBean(DistributeDao.class).executeSql("insert into PFUSERDEPT (USERID, DEPTID, ORDERID, USERORDER, "
                + "DEFAULTDEPT) values (9970003, 9970003, 1, 1, true)");
        job.run();
        assertEquals(1, count("select count(*) from NODE_73_SYN.DTUSERS where USERID=9970003"));
        assertEquals(0, count("select count(*) from NODE_SYN_S.PFUSERDEPT"));
    }

    @Test
    public void requestUnderANodePathIsServedByThatNode() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        // PROXY mode with dtPath /tedgeswest/, so requests under that path are checked against the
        // loopback server.
        addNode(admin, "西区节点", 75, "PROXY", "/tedgeswest/", 9970005);

        String page = admin.get("/tedgeswest/list?x=1");
        assertEquals(200, admin.getStatus());
        assertEquals("node answer /tedgeswest/list", page);
        // An /sso/internal call carrying an id parameter and userId=1 must also have reached the
        // node.
        assertTrue(NODE_REQUESTS.toString(), NODE_REQUESTS.stream().anyMatch(
                uri -> uri.startsWith("/sso/internal?id=") && uri.contains("&userId=1&")));
        assertTrue(NODE_REQUESTS.contains("/tedgeswest/list?x=1"));

        // a form posted there arrives whole, though the access log read its parameters first
        assertEquals("node answer /tedgeswest/save", admin.post("/tedgeswest/save?x=2", "title", "西区表单"));
        // The form arrives as an urlencoded body: title= followed by the UTF-8 percent-encoded
        // value.
        assertTrue(NODE_BODIES.toString(), NODE_BODIES.contains("title=" + URLEncoder.encode("西区表单", "UTF-8")));
    }

    @Test
    public void nodeAddedWhileRunningGetsItsBasicData() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        addDeptWithMember(9970017, "tedges_new");
        Node node = addNode(admin, "新增节点", 87, "SELF", "", 9970017);
        // As in the start test, initData waits for the PFUSERDEPT table in the node's queue
        // schema.
        waitFor("init queue", () -> count("select count(*) from INFORMATION_SCHEMA.TABLES where TABLE_SCHEMA="
                + "'NODE_87_SYN' and TABLE_NAME='PFUSERDEPT'") == 1);

        admin.get("/distributed/node/initData?nodeId=" + node.getNodeId());
        assertEquals(200, admin.getStatus());
        waitFor("basic data copied", () -> count("select count(*) from NODE_87_SYN.PFUSER") == 0);
    }

    @Test
    public void interfaceCallOfADepartmentOfANodeIsServedByThatNode() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        addDeptWithUser(9970006, 9970006, "tedges_mid_user");
        addNode(admin, "中区节点", 76, "PROXY", "", 9970006);
        // An interface user in the PROXY node's department, granted URLs under /tedgesmid/.
        InterfaceUser user = InterfaceTest.addUser("tedges_mid", "Mid-secret1", 9970006);
        InterfaceTest.grant(admin, user, "中区接口tedges", "/tedgesmid/*");

        // Credentials travel in userName and password request headers, with no session; the body
        // must be the node's answer.
        HttpURLConnection connection = (HttpURLConnection) new URL(AppServer.url("/tedgesmid/query")).openConnection();
        connection.setRequestProperty("userName", "tedges_mid");
        connection.setRequestProperty("password", "Mid-secret1");
        assertEquals(200, connection.getResponseCode());
        String body = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals("node answer /tedgesmid/query", body);
    }

    @Test
    public void switchFromANodeOffersTheNodesDepartments() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        addDeptWithMember(9970021, "tedges_offer");
        Node from = addNode(admin, "迁出节点3", 91, "SELF", "", 9970021);
        Node to = addNode(admin, "迁入节点3", 92, "SELF", "", 9970022);
        admin.post("/distributed/switch/save", "entity.switchName", "迁移任务tedges3", "entity.fromNodeId",
                from.getNodeId().toString(), "entity.toNodeId", to.getNodeId().toString());
        Integer switchId = null;
        for (SwitchJob j : Tools.getBean(DistributeDao.class).getAllEntities(SwitchJob.class))
        {
            if ("迁移任务tedges3".equals(j.getSwitchName()))
                switchId = j.getSwitchId();
        }
        // The show page must list the department by the name addDeptWithUser gave it, 部门 plus the
        // id.
        String page = admin.get("/distributed/switch/show?key=" + switchId);
        assertTrue(page, page.contains("部门9970021"));
    }

    @Test
    public void switchJobIsPlannedAndItsProgressShown() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        Node from = addNode(admin, "旧节点", 78, "SELF", "", 9970008);
        Node to = addNode(admin, "新节点", 79, "SELF", "", 9970009);
        admin.post("/distributed/switch/save", "entity.switchName", "迁移任务tedges", "entity.fromNodeId",
                from.getNodeId().toString(), "entity.toNodeId", to.getNodeId().toString());
        assertEquals(200, admin.getStatus());
        String list = admin.get("/distributed/switch");
        // A new switch is listed with the state cell 未开始.
        assertTrue(list, list.contains("迁移任务tedges") && list.contains("<td>未开始<"));
        SwitchJob job = null;
        for (SwitchJob j : Tools.getBean(DistributeDao.class).getAllEntities(SwitchJob.class))
        {
            if ("迁移任务tedges".equals(j.getSwitchName()))
                job = j;
        }
        String progress = admin.get("/distributed/switch/" + job.getSwitchId() + "/recordCount");
        // The recordCount response ends with the address of node78's record-count page for schema
        // NODE_78_SYN_S.
        assertTrue(progress, progress.endsWith("/distributed/recordcount?dbName=node78&schema=NODE_78_SYN_S"));

        // the counts the running switch keeps: 3 rows of PFUSER planned, 1 synced, 2 still queued
        SynDao synDao = SynDao.getDao("node78");
        synDao.initConfigTable("NODE_78_SYN_S");
        synDao.initRecordCountTable("NODE_78_SYN_S");
        synDao.executeSql("create table NODE_78_SYN_S.PFUSER (SYNID_ bigint primary key)");
        synDao.executeSql("insert into NODE_78_SYN_S.PFUSER values (1), (2)");
        synDao.setRecordCount("PFUSER", 3, "NODE_78_SYN_S", 1);
        synDao.addSynedCount("PFUSER", 1, "NODE_78_SYN_S");
        synDao.setConfig("CURRENTTABLE", "PFUSER", "NODE_78_SYN_S");

        String counts = admin.get("/distributed/recordcount?dbName=node78&schema=NODE_78_SYN_S");
        assertEquals(200, admin.getStatus());
        // The page must show the planned 3 and the remaining 2.
        assertTrue(counts, counts.contains("PFUSER") && counts.contains(">3<") && counts.contains(">2<"));
        String process = admin.get("/distributed/recordcount/getProcess?dbName=node78&schema=NODE_78_SYN_S");
        assertTrue(process, process.contains("\"currentRemain\":2") && process.contains("\"totalRemain\":2"));

        // rows still queued: the switch cannot be finished
        String finish = admin.post("/distributed/switch/finishSwitch", "switchId", job.getSwitchId().toString());
        assertTrue(finish, finish.contains("distributed.switch.hasRemain"));
        assertEquals(SwitchState.NOSTARTED, Tools.getBean(SwitchDao.class).getSwitchJob(job.getSwitchId()).getState());
    }
}
