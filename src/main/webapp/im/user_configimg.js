// The head images page (ImUserImgManageCrud): set a user's head image.

function setHeadImage(userId)
{
    location.href = crud$.address(crud$.path('/im/headimg/userconfig/' + userId));
}
