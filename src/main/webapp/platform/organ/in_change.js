// The users' unit changes from the other system (UserInChangeQuery, /organ/in/userchange): 置为已处理.
function setState(changeId, state)
{
    crud$.post("setState", new URLSearchParams({changeId: changeId, state: state}));
}
