// The script of the document registration list.

/** Opens the registration dialog: a new registration (key null), or one to modify or only to read. */
function toRegisterModal(key, readOnly)
{
    System.showModal(crud$.url + '/toRegisterModal?key=' + (key == null ? '' : key) + '&readOnly=' + readOnly);
}
