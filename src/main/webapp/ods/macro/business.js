// The macro businesses (/ods/macro/business, MacroBusinessCrud): the test button starts a test of the business for
// its department, as the start button of the macro instance list does, and opens its first step.
function testFlow(businessId, deptId, businessTag)
{
    crud$.call('/ods/macro/start/start', new URLSearchParams({businessTag: businessTag, deptId: deptId, test: true}))
        .then(function (url)
        {
            if (url != null)
                System.openPage(JSON.parse(url));
        });
}
