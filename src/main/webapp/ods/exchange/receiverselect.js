// The script of the list of the departments' receivers (UserSendDeptCrud).

/** Adds receivers: the dialog to choose sending departments and the users who receive their documents. */
function add()
{
    System.showModal('/ods/exchange/receiverselect?' + crud$.params().toString());
}

/** Modifies the receivers of a sending department. */
function toModify(deptId)
{
    System.showModal('/ods/exchange/showmodify/' + deptId);
}
