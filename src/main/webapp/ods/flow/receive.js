// The receive list (/ods/receivelist, ReceiveQuery): accepting a receive starts its department's flow on it, whose
// step then opens; a receive accepted already opens its flow.
crud$.accept = function (receiveId)
{
    crud$.call('accept', new URLSearchParams({receiveId: receiveId})).then(function (url)
    {
        if (url != null)
            location.href = crud$.path(JSON.parse(url));
    });
};
