// The mobile users page (MoAppManage): set the apps a mobile user may use.

function setApp(moUserId)
{
    location.href = crud$.address(crud$.path('/mo/set/app?moUserId=' + moUserId));
}
