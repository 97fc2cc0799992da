// The script of the batch end page: dealing (办文) or reading (阅文) the documents of chosen users, over a
// period chosen in the date dialog (batchendview.js).

/** Opens the date dialog for ending the documents of the users (type deal or read). */
function batchEnd(type, userIds)
{
    if (!userIds.length)
    {
        alert('请选择用户');
        return;
    }
    var q = new URLSearchParams();
    q.set('type', type);
    userIds.forEach(function (id)
    {
        q.append('userIds', id);
    });
    System.showModal(crud$.url + '/add?' + q.toString());
}

/** The user ids of the checked rows (each row's deal button carries its user). */
function checkedUserIds()
{
    return Array.from(document.querySelectorAll('input[name=keys]:checked')).map(function (box)
    {
        var button = box.closest('tr').querySelector('button[onclick^="deal("]');
        return button ? button.getAttribute('onclick').replace(/\D+/g, '') : null;
    }).filter(function (id)
    {
        return id;
    });
}

function batchDeal()
{
    batchEnd('deal', checkedUserIds());
}

function batchRead()
{
    batchEnd('read', checkedUserIds());
}

function deal(userId)
{
    batchEnd('deal', [userId]);
}

function read(userId)
{
    batchEnd('read', [userId]);
}
