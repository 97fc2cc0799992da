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
-- The business types of the statistics (StatService reads them; no page makes one): documents and office work.
insert into PFSTATTYPE (TYPEID, TYPENAME, TYPECODE, ORDERID) values (1, '公文统计', 'od', 1);
insert into PFSTATTYPE (TYPEID, TYPENAME, TYPECODE, ORDERID) values (2, '办公统计', 'oa', 2);
-- The top department is the bureau (level 1) that its areas (level 2) and their departments belong to, so that
-- the bureau's pages (@BureauId, /area/deptCrud) find it from admin's department.
update PFDEPT set DEPTLEVEL = 1 where DEPTID = 1;
-- The role whose members the role maintenance page (/UserRoleMaintain) keeps (USERROLEMAINTAIN_ROLEID).
insert into PFROLE (ROLEID, ROLENAME, TYPE, DEPTID, INHERITABLE, ORDERID) values (2, '部门管理员', 0, 1, false, 2);
insert into PFCONFIG (CONFIGNAME, CONFIGVALUE) values ('USERROLEMAINTAIN_ROLEID', '2');
-- The organisation interface: an interface user of the bureau granted its urls, which other systems (and this
-- one's sync jobs, OrganInterfaceJob and OrganInterfaceChangeJob) sign in as; the other system the jobs read is
-- this machine until INTERFACE_CLIENT_URL names it (change the password, here and in INTERFACE_CLIENT_PASSWORD).
insert into INUSER (USERID, LOGINNAME, USERNAME, PASSWORD, DEPTID, VALID) values (1, 'organ', '机构接口', 'organ123', 1, true);
insert into INFUNCTION (FUNCTIONID, FUNCTIONNAME, URLS, VALID)
    values (1, '机构接口', '/interface/organ/*,/interface/organ/*.page,/interface/organ/user/*,/interface/v2/organ/*,/interface/v2/organ/*.page', true);
insert into INUSERFUNCTION (USERID, FUNCTIONID) values (1, 1);
insert into PFCONFIG (CONFIGNAME, CONFIGVALUE) values ('INTERFACE_CLIENT_URL', 'http://localhost:8080');
insert into PFCONFIG (CONFIGNAME, CONFIGVALUE) values ('INTERFACE_CLIENT_USERNAME', 'organ');
insert into PFCONFIG (CONFIGNAME, CONFIGVALUE) values ('INTERFACE_CLIENT_PASSWORD', 'organ123');
