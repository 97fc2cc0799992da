-- System data, run once by SysDataInit (SysDataInitDao) at the first start: the top department and the
-- first user, an administrator who signs in as admin / admin123 (change the password after the first sign-in).
-- The password column holds PasswordUtils.hashPassword("admin123", 1).
insert into PFDEPT (DEPTID, DEPTNAME, SHORTNAME, PARENTDEPTID, LEFTVALUE, RIGHTVALUE, ORDERID, DEPTLEVEL, STATE)
    values (1, '本单位', '本单位', 0, 1, 2, 1, -1, 0);
insert into PFUSER (USERID, USERNAME, LOGINNAME, PASSWORD, STATE, TYPE, SORTID)
    values (1, '管理员', 'admin', 'c2215d433b51b0e546344b8423f2191079eecdc03413bf8f04eaed00427fbc8b', 0, 0, 1);
insert into PFUSERDEPT (USERID, DEPTID, ORDERID, USERORDER, DEFAULTDEPT) values (1, 1, 1, 1, true);
insert into PFROLE (ROLEID, ROLENAME, TYPE, DEPTID, INHERITABLE, ORDERID) values (1, '系统管理员', 0, 1, false, 1);
insert into PFROLEAPP (ROLEID, APPID) values (1, 'admin');
insert into PFUSERROLE (USERID, DEPTID, ROLEID) values (1, 1, 1);
-- the first user's id in the other systems it signs in to (SSO): the check number carries it
update PFUSER set UUID = '5f0e2a9c6b7d4e21a3c8d9f0b1e2c3d4' where USERID = 1;

-- Document flows (README, "Document flows"): the forms, flows and businesses that a new installation starts its
-- documents with. Forms (PFFORMINFO.FORM) are the XML that FormInfoMoPage saves: pages of components (type,
-- name, title, required) and roles (the components a node's role may write). Flows (PFFLOWINFO.NODES) are one
-- node a line, "id:name:next nodes:property=value;...". The send business (tag fw) is started from the macro
-- business of the same tag (/ods/macro/instance?businessTag=fw); the receive business takes in what other
-- departments send (/ods/receivelist); every department may use the businesses of the top department (scope
-- 公文业务选择 without a condition).
insert into PFFORMINFO (FORMID, IEFORMID, FORMNAME, FORMTAG, DEPTID, VERSION, PUBLISHED, FORM) values (1, 1, '发文稿纸',
    'send', 1, 1, true, '<?xml version="1.0" encoding="UTF-8"?>
<form>
  <page name="main" title="发文稿纸">
    <component type="FInput" name="标题" required="true"/>
    <component type="FInput" name="文号"/>
    <component type="FInput" name="密级"/>
    <component type="FInput" name="紧急程度"/>
    <component type="FInput" name="拟稿人"/>
    <component type="FTextArea" name="签发意见"/>
  </page>
  <role name="拟稿" writable="main.标题,main.文号,main.密级,main.紧急程度,main.拟稿人"/>
  <role name="签发" writable="main.签发意见"/>
  <role name="发文" writable="main.文号"/>
</form>');
insert into PFFORMINFO (FORMID, IEFORMID, FORMNAME, FORMTAG, DEPTID, VERSION, PUBLISHED, FORM) values (2, 2, '收文处理单',
    'receive', 1, 1, true, '<?xml version="1.0" encoding="UTF-8"?>
<form>
  <page name="main" title="收文处理单">
    <component type="FInput" name="标题" required="true"/>
    <component type="FInput" name="来文单位"/>
    <component type="FInput" name="文号"/>
    <component type="FTextArea" name="拟办意见"/>
    <component type="FTextArea" name="办理结果" required="true"/>
  </page>
  <role name="登记" writable="main.标题,main.来文单位,main.文号,main.拟办意见"/>
  <role name="办理" writable="main.办理结果"/>
</form>');
insert into PFFLOWINFO (FLOWID, IEFLOWID, VERSION, FLOWNAME, FLOWTAG, DEPTID, PUBLISHED, NODES) values (1, 1, 1,
    '发文流转', 'macro', 1, true, 'fq:发起');
insert into PFFLOWINFO (FLOWID, IEFLOWID, VERSION, FLOWNAME, FLOWTAG, DEPTID, PUBLISHED, NODES) values (2, 2, 1,
    '发文流程', 'send', 1, true, 'ng:拟稿:qf:role=拟稿
qf:签发:fw:role=签发
fw:发文::actions=save,sendOut,back,end;role=发文;components=com.jalderia.ods.receipt.assign.AssignReceiptFlowComponent');
insert into PFFLOWINFO (FLOWID, IEFLOWID, VERSION, FLOWNAME, FLOWTAG, DEPTID, PUBLISHED, NODES) values (3, 3, 1,
    '收文流程', 'receive', 1, true, 'dj:登记:bl:role=登记
bl:办理::role=办理');
insert into ODBUSINESSTYPE (TYPE, TYPENAME) values ('send', '发文');
insert into ODBUSINESSTYPE (TYPE, TYPENAME) values ('receive', '收文');
-- BUSINESS TAG 0 exchange, 1 flow; STATE 1 published
insert into ODBUSINESS (BUSINESSID, BUSINESSNAME, SIMPLENAME, DEPTID, BUSINESSTYPE, BUSINESSTAG, TAG, FLOWID, FORMID,
    STATE, ORDERID) values (1, '发文', '发文', 1, 'send', 'fw', 1, 2, 1, 1, 1);
insert into ODBUSINESS (BUSINESSID, BUSINESSNAME, SIMPLENAME, DEPTID, BUSINESSTYPE, TAG, FLOWID, FORMID, STATE,
    ORDERID) values (2, '收文', '收文', 1, 'receive', 0, 3, 2, 1, 2);
insert into ODMACROBUSINESS (BUSINESSID, BUSINESSNAME, SIMPLENAME, DEPTID, BUSINESSTAG, FLOWID, STARTACTION, ORDERID)
    values (1, '发文', '发文', 1, 'fw', 1, '拟稿', 1);
insert into PFROLESCOPE (SCOPEID, SCOPENAME, DEPTID, TYPE, ORDERID) values (1, '公文业务选择', 1, 0, 1);
-- The business types of the statistics (StatService reads them; no page makes one): documents and office work.
insert into PFSTATTYPE (TYPEID, TYPENAME, TYPECODE, ORDERID) values (1, '公文统计', 'od', 1);
insert into PFSTATTYPE (TYPEID, TYPENAME, TYPECODE, ORDERID) values (2, '办公统计', 'oa', 2);
-- The top department is the bureau (level 1) that its areas (level 2) and their departments belong to, so that
-- the bureau's pages (@BureauId, /area/deptCrud) find it from admin's department.
update PFDEPT set DEPTLEVEL = 1 where DEPTID = 1;

-- The system administrator's role also has the area backup (OdAreaDeptBakService.areaAuthMenuId): its backups
-- take the documents of the role's department and the departments under it.
insert into PFROLEAPP (ROLEID, APPID) values (1, 'DeptBakArea');

-- The interface user of the other systems' calls (/interface/..., headers userName and password): interface /
-- interface123 (PASSWORD is compared as it is), allowed from this machine only (IPS). Change both, then grant it
-- the functions it may call (/interface/function, /interface/userfunction?userId=1).
insert into INUSER (USERID, LOGINNAME, USERNAME, PASSWORD, DEPTID, IPS, VALID)
    values (1, 'interface', '接口用户', 'interface123', 1, '127.0.0.1,0:0:0:0:0:0:0:1', true);
