// The flow message settings (/flow/message/messageconfig, MessaegConfigCrud): 新增 chooses the users whose flow
// messages the current user gets.
function addUsers()
{
    System.showModal('/message/member/select?show=' + (crud$.params().get('show') || ''));
}
